package main;

import errorMsg.ErrorMsg;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.PrintStream;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import seldaRia.generator.termnial.Terminal;
import seldaRia.generator.termnial.TerminalOutputStream;

/** 
 * class FrameMain3 provides the Swing front-end for compilation.  It lets
 * the user specify the file name of the MiniJava source file, the
 * font size to use in the final Swing Frame.
 */
public class FrameMain3
	extends JFrame
	implements WindowListener, ActionListener
{

/**
 * These constants are not read anywhere in this class.
 */
public static final boolean DO_DEMO1 = false;
public static final boolean DO_CG = false;	
public static final String CONSOLE_STRING = "";
public static final String NONE_STRING = "(none)";
public static final int DEFAULT_FONT_SIZE=12;

private JTextField inputField;
private JTextField fontSizeField;

private JButton okButton;
private JButton cancelButton;
private JCheckBox prettyPrintCheckBox;
private JCheckBox annotateCheckBox;

/**
 * Main entry point for Swing front end.  May be given one argument - the
 * initial file name of the MiniJava source file.
 @param args the command line
 **/
public static void main(String[] args)
	{
		// With no argument the file name stays empty. The full argument array is still passed to
		// the constructor.
		String objFileName = "";
		if (args.length>0)
			objFileName=args[0];
		FrameMain3 of = new FrameMain3(objFileName
			, args);
		of.setVisible(true);
	}

/**
 * Constructor for the FrameMain3 allows the caller to give a
 * MiniJava file name and the command line, if any.
 @param objFileName			The MiniJava file name
 @param args					The command line
 **/
public FrameMain3(String objFileName, String[] args)
	{
		// pack() below recomputes the frame size from the components, so this size is only a
		// starting value.
		setSize(500,500);
		setTitle("Compiler Options");
		
		// put the guts together
		JPanel topPanel = new JPanel();
		topPanel.setSize(500,500);
		topPanel.setBackground(new Color(200,250,225));
		
		Box topBox =  Box.createVerticalBox();
		topPanel.add(topBox);
		Box inputBox = Box.createHorizontalBox();
		topBox.add(inputBox);
		topBox.add( Box.createVerticalStrut(5) );
		Box buttonBox = Box.createHorizontalBox();
		topBox.add(buttonBox);
		topBox.add( Box.createVerticalGlue() );
		
		// input filename box...
		inputBox.add(new JLabel("Minijava file name: "));
		inputField = new JTextField(objFileName, 40); // set size
		inputBox.add(inputField);
		
		// font size setting amount
		inputBox.add(Box.createHorizontalStrut(10));
		inputBox.add(new JLabel("Font size: "));
		// The field is seeded with the default size as text, e.g. "12". Whatever the user types is
		// forwarded to the -w option unparsed.
		fontSizeField = new JTextField(""+DEFAULT_FONT_SIZE, 6);
		inputBox.add(fontSizeField);
		inputBox.add( Box.createHorizontalGlue() );
					
		prettyPrintCheckBox = new JCheckBox("pretty-print"); // set the default
		prettyPrintCheckBox.setSelected(false);
		prettyPrintCheckBox.setBackground(topPanel.getBackground());
		
		buttonBox.add(prettyPrintCheckBox);
		buttonBox.add( Box.createHorizontalGlue() );
		okButton = new JButton("OK");
		buttonBox.add(okButton);
		buttonBox.add( Box.createHorizontalStrut(11) );
		cancelButton = new JButton("Cancel");
		buttonBox.add(cancelButton);
		// Several glue components share the spare width, so the buttons sit to the left of centre
		// instead of being pushed to the far right.
		final int HORIZ_GLUE_ROOM = 4;
		for (int i=0; i<HORIZ_GLUE_ROOM; i++)
			buttonBox.add( Box.createHorizontalGlue() );

		// Add panel to frame...
		add(topPanel);

		pack();			

		// Pressing Enter in either text field fires an action just like OK, so all four components
		// share this one listener.
		cancelButton.addActionListener(this);
		okButton.addActionListener(this);
		inputField.addActionListener(this);
		fontSizeField.addActionListener(this);
		addWindowListener(this);
	}


/**
 * Called when the user clicks the "cancel" or "ok" button, or  on <cr> in
 * either of the fields at the top of the window.
 * Response to a click of the "cancel" button means to exit the
 * application.  Response to the "ok" button means to compile the given
 * MiniJava file, if the file can be opened.
 */
public void actionPerformed(ActionEvent ae)
	{
		// Events are dispatched by comparing the source against the stored component references.
		Object obj = ae.getSource();
		if (obj==cancelButton)
			{
				// Cancel ends the whole JVM, not just this window.
				dispose();
				System.exit(0);
			}
		else if (obj==okButton || obj==inputField || obj==fontSizeField)
			{
				goExec();
			}
	}


/**
 * Called to compile the given Minijava file.  It first creates a
 * Main3 object, sets various parameters in that object based on
 * the current state of the window (chars per field width, &c), then
 * calls <code>execMain()</code> with the window invisible.
 */
private void goExec()
	{

		// The file name is read before the window is hidden.
		String inputFileName = getText(inputField);
		setVisible(false);
			
		Main3 mainObj = new Main3();

		File inputFile = new File(inputFileName);
		
		boolean inputFileThere;
		
		// Existence and readability are checked up front. An unreadable file produces a message
		// instead of a compile.
		inputFileThere = inputFile.exists() && inputFile.canRead();

	// parse the command line
		if (prettyPrintCheckBox.isSelected())
			mainObj.parseCommandLine(new String []{"-pp", inputFileName});
		else mainObj.parseCommandLine(new String []{"-w" + getText(fontSizeField), inputFileName});
		// Checking pretty-print sends only "-pp", so the font size field is ignored. Otherwise the
		// option is "-w" joined to the raw field text, e.g. "-w14".
		mainObj.errorMsg = new ErrorMsg(mainObj.inputFileName);

		mainObj.errorMsg.doFrame();
		// Both streams are redirected only when the error frame has a terminal. The "cannot be
		// read" message below therefore appears there in that case.
		Terminal t = mainObj.errorMsg.getTerminal();
		if (t!=null)
			{
				System.setErr(new PrintStream(new TerminalOutputStream(t)));
				System.setOut(new PrintStream(new TerminalOutputStream(t)));
			}
	
		if (!inputFileThere)
			System.err.println("Source file " + inputFileName + " cannot be read.");

		else mainObj.execMain(/*bareCompile*/true);

	}
	

/**
 * Maps <code>baseFile</code> to a path relative to the directory of
 * <code>patFile</code>.
 * <P> This method does the following, in sequential order:
 * 	<ol>
 * 	<li> if <code>baseFile</code> is empty, return null
 * 	<li> if <code>baseFile</code> contains either a forward or backward slash,
 * 		return <code>baseFile</code>, assuming it is already fully qualified
 * 	<li> if <code>patFile</code> is null or contains no forward or backward
 * 		slash, return <code>baseFile</code>
 * 	<li> return the prefix of <code>patFile</code> up to (and not
 * 		including) the last slash, followed by "/",
 *  followed by <code>baseFile</code>.	</ol>
 *  <p> Example call to method: <p>
 * 		<code>foo.java, cross/mapping/pathnames.h  => cross/mapping/foo.java</code>
 */
private String mapPath(String baseFile, String patFile)
	{
		// An empty baseFile yields null, not a path.
		if (baseFile.equals("")) 
			return null;
		if (baseFile.indexOf("/")>=0 || baseFile.indexOf("\\")>=0)
			return baseFile;
		if (patFile==null)
			return baseFile;
		int slashSpot = patFile.lastIndexOf("/");
		int backslashSpot = patFile.lastIndexOf("\\");
		// The later of the two separator kinds wins. For "a\\b/c.h" the cut is at the '/', giving
		// "a\\b/" + baseFile.
		int spot = Math.max(slashSpot, backslashSpot);
		if (spot<0)
			return baseFile;
		
		return patFile.substring(0, spot) + "/" + baseFile;
	}
	

private String getText(JTextField fld)
	{
		try
			{
				Document doc = fld.getDocument();
				// Reading 0..getLength() stays within the document. The catch only supplies "" as
				// a fallback.
				return doc.getText(0,doc.getLength());
			}
		catch (BadLocationException blx)
			{
				return "";
			}
	}
	
private boolean getBool(JCheckBox box)
	{
		// getSelectedObjects returns null when the box is not selected.
		if (box.getSelectedObjects()!=null)
			return true; // selected
		return false; // not selected
	}
	
private int getTextNum(JTextField fld)
	{
		try
			{
				String str = getText(fld);
				// Non-numeric text, including an empty field, gives -1. Surrounding spaces also
				// make parseInt fail.
				return Integer.parseInt(str);
			}
		catch (NumberFormatException nfx)
			{
				return -1;
			}
	}

public void windowOpened(WindowEvent we)
	{
	}
	
public void windowClosed(WindowEvent we)
	{
	}
	
/**
 * Closing the window exits the application, the same as Cancel.
 */
public void windowClosing(WindowEvent we)
	{
		dispose();
		System.exit(0);
	}
	
public void windowDeactivated(WindowEvent we)
	{
	}
	
public void windowActivated(WindowEvent we)
	{
	}
	
public void windowDeiconified(WindowEvent we)
	{
	}
	
public void windowIconified(WindowEvent we)
	{
	}

}
