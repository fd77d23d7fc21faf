/* Stand-in for the game's native engine library: empty, so that Game's System.loadLibrary
 * succeeds. The engine's calls back into Java are recorded by the shadows in stubs/engine/java. */
