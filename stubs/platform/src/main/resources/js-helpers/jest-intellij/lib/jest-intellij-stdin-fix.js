// Stand-in of the host's script that Jest's process preloads (--require) when it runs outside a terminal: it changes
// nothing.
