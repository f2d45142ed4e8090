// Prints, as JSON, each class that Tailwind generates for the config given as the first argument, with the
// declarations of each of its rules: {"class": [[["property", "value"], ...], ...]}. Run by TailwindService.
const path = require('path');
const postcss = require('postcss');
const tailwind = require('tailwindcss');
const selectorParser = require(require.resolve('postcss-selector-parser', {paths: [path.dirname(require.resolve('tailwindcss'))]}));

postcss([tailwind(process.argv[1])]).process('@tailwind components; @tailwind utilities;', {from: undefined}).then(result => {
  const classes = {};
  result.root.walkRules(rule => {
    const declarations = [];
    rule.each(node => { if (node.type === 'decl') declarations.push([node.prop, node.value]); });
    for (const selector of rule.selectors) {
      // the class a rule is for is the last one of its selector, as in ".group:hover .group-hover\:underline"
      let name = null;
      selectorParser(root => root.walkClasses(node => { name = node.value; })).transformSync(selector);
      if (name !== null) (classes[name] = classes[name] || []).push(declarations);
    }
  });
  process.stdout.write(JSON.stringify(classes));
}).catch(error => {
  console.error(error.stack || String(error));
  process.exit(1);
});
