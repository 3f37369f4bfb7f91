package seldaRia.generator.main;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.tools.ToolProvider;

import seldaRia.runtime.ParseTable;
import seldaRia.runtime.Parser;

/**
 * Runs the generator as its users do, in a JVM of its own, on a grammar from the test resources,
 * then compiles and loads the grammar's action class and its generated parse table.
 */
public class GeneratedGrammar {
  public final int exitCode;
  public final String stderr;
  public final File dir;

  private GeneratedGrammar(File dir, int exitCode, String stderr) {
    this.dir = dir;
    this.exitCode = exitCode;
    this.stderr = stderr;
  }

  /** Generates from the resource (for example "calc/Calc.java"), or from the given text if any. */
  public static GeneratedGrammar generate(String resource, String text) throws Exception {
    File dir = Files.createTempDirectory("grammar").toFile();
    // The resource path keeps its package folders, so the grammar sits under its package inside
    // dir.
    Path grammar = dir.toPath().resolve(resource);
    Files.createDirectories(grammar.getParent());
    if (text == null) {
      // The leading slash looks the resource up from the class path root.
      Files.copy(GeneratedGrammar.class.getResourceAsStream("/" + resource), grammar, StandardCopyOption.REPLACE_EXISTING);
    } else {
      Files.writeString(grammar, text);
    }
    File err = new File(dir, "stderr.txt");
    // A JVM of its own, so the generator's exit code can be read without ending the test run.
    Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                                   "-cp", System.getProperty("java.class.path"),
                                   "seldaRia.generator.main.Main", grammar.toString())
      .redirectError(err).redirectOutput(new File(dir, "stdout.txt")).start();
    // Both outputs go to files, so the process cannot block on a full pipe.
    int code = p.waitFor();
    return new GeneratedGrammar(dir, code, Files.readString(err.toPath()));
  }

  /** Compiles every Java file the grammar's folder holds and returns a loader for them. */
  public ClassLoader compile(String pkg) throws IOException {
    Vector<String> args = new Vector<String>();
    args.add("-d");
    args.add(dir.getPath());
    args.add("-cp");
    args.add(System.getProperty("java.class.path"));
    for (File f : new File(dir, pkg).listFiles()) {
      if (f.getName().endsWith(".java")) args.add(f.getPath());
    }
    // The test fails unless javac succeeds. Class files go under dir, next to the sources.
    assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0])));
    // The test loader is the parent, so runtime classes such as ParseTable are shared with the
    // generated ones.
    return new URLClassLoader(new URL[] {dir.toURI().toURL()}, GeneratedGrammar.class.getClassLoader());
  }

  /**
   * Calc is generated and compiled once per JVM and reused by every test.
   */
  private static ClassLoader calcLoader;

  /**
   * Parses the input with the parser generated from the test grammar calc/Calc.java; returns the
   * action object's public fields (names, values, messages, newlines) and "accepted".
   */
  public static Map<String,Object> parseCalc(String input) throws Exception {
    if (calcLoader == null) {
      GeneratedGrammar g = generate("calc/Calc.java", null);
      assertEquals(g.stderr, 0, g.exitCode);
      calcLoader = g.compile("calc");
    }
    // A fresh action object for each parse, so fields from earlier parses do not carry over.
    Object calc = newActionObject(calcLoader, "calc.Calc");
    Map<String,Object> rtnVal = new HashMap<String,Object>();
    rtnVal.put("accepted", parse(calcLoader, calc, input) != null);
    // Fields are read after the parse, so they hold what the actions set.
    for (java.lang.reflect.Field f : calc.getClass().getFields()) rtnVal.put(f.getName(), f.get(calc));
    return rtnVal;
  }

  /** A new instance of the grammar's action class, through its no-argument constructor. */
  public static Object newActionObject(ClassLoader loader, String actionClass) throws Exception {
    return loader.loadClass(actionClass).getConstructor().newInstance();
  }

  /**
   * Parses the input with the generated parse table of the action object's class; returns the
   * parser's result, null when the input is rejected.
   */
  public static Object parse(ClassLoader loader, Object actionObject, String input) throws Exception {
    Class<?> actions = actionObject.getClass();
    // The table class is named after the action class plus ParseTable, and takes the action object
    // in its constructor.
    ParseTable table = (ParseTable)loader.loadClass(actions.getName() + "ParseTable").getConstructor(actions).newInstance(actionObject);
    // The bytes come from the platform default charset.
    return new Parser(table).parse(new java.io.ByteArrayInputStream(input.getBytes()));
  }
}
