/*
 * Reads a .uml document into a DiagramState, checks each parsed value, then writes it back and
 * reads it again. Other tests check equality that ignores coordinates, unknown provider IDs, and
 * input that is not XML. The sample mixes valid entries with entries the reader is expected to
 * skip or blank.
 */
package com.intellij.diagram.presentation;

import com.intellij.diagram.TestProvider;
import com.intellij.diagram.settings.DiagramLayout;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.output.XMLOutputter;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class DiagramStateTest {
  /**
   * Entries meant to be dropped or blanked are x="oops", a note without y, an edge to a.C (which
   * is not a node), and the category Gone. The escaped \n in the text block puts a backslash and
   * an n into the XML, which the reader is expected to turn into a newline.
   */
  private static final String UML = """
    <Diagram>
      <ID>TEST</ID>
      <OriginalElement>a.A</OriginalElement>
      <nodes>
        <node x="10.0" y="20.0">a.A</node>
        <node x="oops" y="1">a.B</node>
      </nodes>
      <notes>
        <note x="5.0" y="6.0"><node>a.A</node><value>two\\nlines</value><edge><point x="1.0" y="2.0"/><point x="3.0" y="4.0"/></edge></note>
        <note x="5.0"><node>a.B</node><value>no y</value></note>
      </notes>
      <edges>
        <edge source="a.A" target="a.B" relationship="EXTENDS"><point x="0.0" y="0.0"/><point x="1.5" y="1.0"/></edge>
        <edge source="a.A" target="a.C" relationship="USES"><point x="0.0" y="0.0"/></edge>
      </edges>
      <settings layout="SERIES_PARALLEL" zoom="1.5" showDependencies="true" x="100.0" y="200.0"/>
      <SelectedNodes><node>a.A</node></SelectedNodes>
      <Categories><Category>Methods</Category><Category>Gone</Category></Categories>
      <SCOPE>Production</SCOPE>
      <VISIBILITY>public</VISIBILITY>
    </Diagram>""";

  static {
    // Registering the provider lets ID TEST be recognized, so reading keeps the ID and the
    // categories.
    TestProvider.registered();
  }

  private static DiagramState read(String xml) throws Exception {
    return DiagramState.read(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
  }

  private static String write(DiagramState state) throws Exception {
    Element root = new Element("Diagram");
    state.write(root);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // The default XMLOutputter format is used, so the text can be read straight back.
    new XMLOutputter().output(new Document(root), out);
    return out.toString(StandardCharsets.UTF_8);
  }

  @Test
  void umlFileIsReadAndWrittenBackUnchanged() throws Exception {
    DiagramState state = read(UML);
    assertEquals("TEST", state.getProviderID());
    assertEquals("a.A", state.getOriginalFQN());
    assertArrayEquals(new String[]{"a.A", "a.B"}, state.getFQNs());
    assertEquals("10.0", state.getNodeX("a.A"));
    // An x value that cannot be parsed is expected to read as an empty string rather than fail.
    assertEquals("", state.getNodeX("a.B"));
    assertEquals(Map.of("a.A", "two\nlines"), state.getNotes());
    assertEquals(2, state.getNoteEdgeCoord("a.A").getPoints().size());
    // Only the edge from a.A to a.B remains; the edge to a.C is dropped.
    assertEquals(1, state.getEdgeInfos().length);
    assertEquals(List.of(1.5, 1.0), List.of(state.getEdgeInfos()[0].getPoints().get(1).first, state.getEdgeInfos()[0].getPoints().get(1).second));
    assertEquals(DiagramLayout.SERIES_PARALLEL, state.getLayout());
    assertEquals(1.5, state.getZoom());
    assertTrue(state.isShowDependencies());
    assertEquals(200.0, state.getCenter().getY());
    assertArrayEquals(new String[]{"a.A"}, state.getSelectedNodes());
    assertEquals("Production", state.getCurrentScope());
    assertEquals("public", state.getCurrentVisibility());

    String written = write(state);
    // Categories are written back only when the provider knows them, so Methods is kept and Gone
    // is left out.
    assertTrue(written.contains("<Category>Methods</Category>") && !written.contains("Gone"), written);
    DiagramState reread = read(written);
    assertEquals(state, reread);
    assertEquals(state.hashCode(), reread.hashCode());
    assertEquals(DiagramLayout.SERIES_PARALLEL, reread.getLayout());
    assertTrue(reread.isShowDependencies());
  }

  @Test
  void coordinatesOnlyDifferenceKeepsContentEqual() throws Exception {
    DiagramState moved = read(UML.replace("x=\"10.0\" y=\"20.0\"", "x=\"11.0\" y=\"20.0\""));
    assertNotEquals(read(UML), moved);
    // Moving a node changes equals but not equalsIgnoreCoordinates. Dropping the selection changes
    // both, so selection counts as content.
    assertTrue(read(UML).equalsIgnoreCoordinates(moved));
    assertFalse(read(UML).equalsIgnoreCoordinates(read(UML.replace("<SelectedNodes><node>a.A</node>", "<SelectedNodes>"))));
  }

  @Test
  void unknownProviderDropsIdAndCategories() throws Exception {
    DiagramState state = read(UML.replace("<ID>TEST</ID>", "<ID>GONE</ID>"));
    // An unknown ID reads as null, and no categories are written for that state.
    assertNull(state.getProviderID());
    assertFalse(write(state).contains("<Category>"));
  }

  @Test
  void fileThatIsNoXmlIsNotRead() {
    assertThrows(JDOMException.class, () -> read("<Diagram><nodes>"));
    // A null element is expected to give a default state whose layout is HIERARCHIC.
    assertEquals(DiagramLayout.HIERARCHIC, DiagramState.read((Element)null).getLayout());
  }
}
