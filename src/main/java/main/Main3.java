package main;

import errorMsg.ErrorMsg;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import parse.MJGrammar;
import parse.MJGrammarParseTable;
import seldaRia.generator.treedisplay.TreeDrawer;
import seldaRia.runtime.Parser;
import syntaxtree.Program;

/**
 * The MiniJava front end: parses a source file and either prints the program as MiniJava text
 * (-pp) or shows its syntax tree in a window at the font size given by -wN.
 */
public class Main3 {
	public static final int DEFAULT_FONT_SIZE = 12;

	public String inputFileName;
	public ErrorMsg errorMsg;
	private boolean prettyPrint = false;
	private int fontSize = DEFAULT_FONT_SIZE;

	public static void main(String[] args) {
		Main3 mainObj = new Main3();
		// The ErrorMsg needs the file name, so it is built only after the options are read. With
		// no file argument, the name stays null.
		mainObj.parseCommandLine(args);
		mainObj.errorMsg = new ErrorMsg(mainObj.inputFileName);
		mainObj.execMain(true);
	}

	/** Options -pp (pretty-print) and -wN (font size N), then the file name. */
	public void parseCommandLine(String[] args) {
		// Options may come in any order. The last non-option argument becomes the file name.
		for (String arg : args) {
			if (arg.equals("-pp")) prettyPrint = true;
			else if (arg.startsWith("-w")) {
				try {
					// A bare "-w" parses an empty string and fails. Any bad value keeps the
					// earlier font size and reports it.
					fontSize = Integer.parseInt(arg.substring(2));
				} catch (NumberFormatException x) {
					System.err.println("Bad font size: " + arg);
				}
			}
			else inputFileName = arg;
		}
	}

	/** Parses the file; after errors only the messages are shown. */
	public void execMain(boolean bareCompile) {
		Program program;
		// try-with-resources closes the stream even when parsing throws.
		try (InputStream in = new FileInputStream(inputFileName)) {
			MJGrammar grammar = new MJGrammar(errorMsg);
			new Parser(new MJGrammarParseTable(grammar)).parse(in);
			program = grammar.parseResult();
		} catch (IOException x) {
			System.err.println("Source file " + inputFileName + " cannot be read.");
			return;
		}
		// Nothing is printed or drawn when errors were reported or the grammar produced no result.
		if (errorMsg.anyErrors || program == null) return;
		if (prettyPrint) System.out.print(program);
		else TreeDrawer.showInFrame(program, fontSize, inputFileName);
	}
}
