package parse;

import errorMsg.ErrorMsg;

import java.util.List;

import syntaxtree.And;
import syntaxtree.ArrayLength;
import syntaxtree.ArrayLookup;
import syntaxtree.ArrayType;
import syntaxtree.Assign;
import syntaxtree.Block;
import syntaxtree.BooleanType;
import syntaxtree.Break;
import syntaxtree.Call;
import syntaxtree.CallStatement;
import syntaxtree.Case;
import syntaxtree.Cast;
import syntaxtree.ClassDecl;
import syntaxtree.ClassDeclList;
import syntaxtree.Decl;
import syntaxtree.DeclList;
import syntaxtree.Default;
import syntaxtree.Divide;
import syntaxtree.Equals;
import syntaxtree.Exp;
import syntaxtree.ExpList;
import syntaxtree.False;
import syntaxtree.FormalDecl;
import syntaxtree.GreaterThan;
import syntaxtree.IdentifierExp;
import syntaxtree.IdentifierType;
import syntaxtree.If;
import syntaxtree.InstVarAccess;
import syntaxtree.InstVarDecl;
import syntaxtree.InstanceOf;
import syntaxtree.IntegerLiteral;
import syntaxtree.IntegerType;
import syntaxtree.LessThan;
import syntaxtree.LocalDeclStatement;
import syntaxtree.LocalVarDecl;
import syntaxtree.MethodDeclNonVoid;
import syntaxtree.MethodDeclVoid;
import syntaxtree.Minus;
import syntaxtree.NewArray;
import syntaxtree.NewObject;
import syntaxtree.Not;
import syntaxtree.Null;
import syntaxtree.Or;
import syntaxtree.Plus;
import syntaxtree.Program;
import syntaxtree.Remainder;
import syntaxtree.Statement;
import syntaxtree.StatementList;
import syntaxtree.StringLiteral;
import syntaxtree.Super;
import syntaxtree.Switch;
import syntaxtree.This;
import syntaxtree.Times;
import syntaxtree.True;
import syntaxtree.Type;
import syntaxtree.VarDeclList;
import syntaxtree.While;

import seldaRia.runtime.FilePosObject;
import seldaRia.runtime.MessageObject;

/**
 * Class MJGrammar defines the goal methods used by the MiniJava grammar.
 */
public class MJGrammar
	implements MessageObject, FilePosObject
{
	static public final boolean FILTER_GRAMMAR = true;

	private ErrorMsg errorMsg;
	private Program topObject;

	/**
	 * No program exists until topLevel stores one, so parseResult returns null before then.
	 */
	public MJGrammar(ErrorMsg em)
		{
			errorMsg=em;
			topObject=null;
		}


	public void error(int p, String s)
		{
			errorMsg.error(p,s);
		}
	
	public void warning(int p, String s)
		{
			errorMsg.warning(p,s);
		}
	
	public String filePosString(int p)
		{
			return errorMsg.lineAndChar(p);
		}

	public void registerNewline(int p)
		{
			// Newline positions are passed to ErrorMsg shifted back by one, one less than the p
			// the parser supplies.
			errorMsg.newline(p-1);
		}

	
	public Program parseResult()
		{
			return topObject;
		}
	
	//: Start ::= ws Program =>
	public void topLevel(Program obj)
		{
			// This holds the root produced by the grammar's start rule.
			topObject=obj;
		}
	
	//: Program ::= # ClassDecls =>
	public Program createProgram(int p, ClassDeclList vec)
		{
			return new Program(p, vec);
		}


	/**
	 * singletonClassDecl(ClassDecl cd) is the start of the growing
	 * process by which a Vector of ClassDecl objects is built.
	 */
	//: ClassDecls ::= ClassDecl =>
	public ClassDeclList singletonClassDecl(ClassDecl cd)
		{
			ClassDeclList rtnVal = new ClassDeclList();
			// The first element starts the list, and anotherClassDecl appends to this same object
			// in source order.
			rtnVal.addElement(cd);
			return rtnVal;
		}
	
	//: ClassDecls ::= ClassDecls ClassDecl =>
	public ClassDeclList anotherClassDecl(ClassDeclList vec, ClassDecl cd)
		{
			vec.addElement(cd);
			return vec;
		}
	
	//: ClassDecl ::= # `class ID Extends `{ DeclList `} =>
	public ClassDecl createClassDecl(int pos, String name, String extendsName, DeclList dl)
		{
			return new ClassDecl(pos,name,extendsName,dl);
		}

	//: Extends ::= `extends ID => pass
	//: Extends ::= =>
	public String createObjectString()
		{
			return "Object";
		}

	//: SuperCall ::= `super `( Args `) `; => pass
	//: Decl ::= `public # ID `( Formals `) `{ SuperCall Stmt* `} =>
	public Decl constructorDecl(int pos, String name, VarDeclList formals, 
														ExpList superParms, List<Statement> stmts)
		{
			// Constructors become void methods carrying the class name. superParms is not stored
			// in the node.
			return new MethodDeclVoid(pos, name, formals, new StatementList(stmts));
		}

	
	//: DeclList ::= =>
	public DeclList emptyDeclList()
		{
			return new DeclList();
		}
	
	//: DeclList ::= DeclList Decl =>
	public DeclList addDecl(DeclList dl, Decl ivd)
		{
			dl.addElement(ivd);
			return dl;
		}
	
	//: Decl ::= # Type ID `; =>
	public Decl createInstVarDecl(int pos, Type t, String name)
		{
			return new InstVarDecl(pos, t, name);
		}
	
	//: Decl ::= `public `void # ID `( Formals `) `{ Stmt* `} =>
	public Decl createMethodDeclVoid(int pos, String name, VarDeclList formals, 
			List<Statement> stmts)
		{
			return new MethodDeclVoid(pos, name, formals, new StatementList(stmts));
		}
		
	//: Decl ::= `public Type # ID `( Formals `) `{ Stmt* `return Exp `; `} =>
	public Decl createMethodDeclNonVoid(Type t, int pos, String name, VarDeclList formals, 
			List<Statement> stmts, Exp returnExp)
		{
			return new MethodDeclNonVoid(pos, t, name, formals, new StatementList(stmts), returnExp);
		}
		
	//: Formals ::= EmptyFormals => pass
	//: Formals ::= FormalList => pass
	//: EmptyFormals ::= =>
	public VarDeclList emptyFormals()
		{
			return new VarDeclList();
		}
		
	//: FormalList ::= Formal EmptyFormals =>
	public VarDeclList prependFormal(FormalDecl f, VarDeclList vdl)
		{
			// Inserting at index 0 means the rule must deliver formals last to first to end in
			// source order.
			vdl.insertElementAt(f, 0);
			return vdl;
		}
	
	//: FormalList ::= FormalList `, Formal =>
	public VarDeclList anotherFormal(VarDeclList vdl, FormalDecl f)
		{
			vdl.addElement(f);
			return vdl;
		}
		
	//: Formal ::= Type # ID =>
	public FormalDecl newFormalDecl(Type t, int pos, String id)
		{
			return new FormalDecl(pos, t, id);
		}
		
	//: BaseType ::= # `int => Type intType(int pos)
	//: NewType ::= # `int => Type intType(int pos)
	public Type intType(int pos)
		{
			return new IntegerType(pos);
		}

	//: BaseType ::= # `boolean => Type booleanType(int pos)
	//: NewType ::= # `boolean => Type booleanType(int pos)
	public Type booleanType(int pos)
		{
			return new BooleanType(pos);
		}

	//: BaseType ::= # ID =>
	public Type identifierType(int pos, String name)
		{
			return new IdentifierType(pos, name);
		}

	//: EmptyBr ::= # `[ `] => pass
	//: DeclHead ::= Type ID
	//: CastStart ::= IdStart
	//: CastStart ::= Digit
	//: CastStart ::= `(
	//: CastStart ::= `!
	//: CastStart ::= "\""
	//: CastStart ::= "'"
	//: Type ::= BaseType EmptyBr** =>
	public Type newPossibleArrayType(Type t, List<Integer> brackPosList)
		{
			// Each bracket wraps the previous type, so the first bracket is innermost. For int
			// with brackets at [5,7] the result is ArrayType(7, ArrayType(5, int)).
			Type rtnType = t;
			for (int i : brackPosList)
				rtnType = new ArrayType(i, rtnType);
			return rtnType;
		}

	//: Stmt ::= !DeclHead CallExp `; =>
	public Statement expStatement(Exp e)
		{
			// only method calls are allowed as expression statements
			return new CallStatement(e.pos, (Call)e);
		}

	//: Stmt ::= # `break `; =>
	public Statement newBreak(int pos)
		{
			return new Break(pos);
		}
	
	//: Stmt ::= # `if `( Exp `) Stmt # !`else => Statement newIf(int pos, Exp e, Statement s, int pos2)
	//: Stmt ::= # `if `( Exp `) Stmt `else Stmt => Statement newIf(int pos, Exp e, Statement s1, Statement s2)
	public Statement newIf(int pos, Exp e, Statement s, int pos2)
		{
			// An if without else gets an empty block as its else branch, so the If node always has
			// two statements.
			return new If(pos, e, s, new Block(pos2, new StatementList()));
		}
		
	public Statement newIf(int pos, Exp e, Statement s1, Statement s2)
		{
		return new If(pos, e, s1, s2);
		}
	
	//: Stmt ::= # `while `( Exp `) Stmt =>
	public Statement newWhile(int pos, Exp e, Statement s)
		{
			return new While(pos, e, s);
		}

	//: Stmt ::= # `do Stmt # `while # `( Exp `) `; =>
	public Statement newDoWhile(int pos, Statement s, int pos2, int pos3, Exp e)
		{
			// The loop is desugared to while(true){ s; if(!e) break; else {} }. The body runs once
			// before e is first tested.
			Exp notE = new Not(pos3, e);
			Statement emptyBlock = new Block(pos2, new StatementList());
			StatementList topStmts = new StatementList();
			topStmts.add(s);
			topStmts.add(new If(pos2, notE, new Break(pos3), emptyBlock));
			Statement topStmt = new Block(pos, topStmts);
			Statement whileStmt = new While(pos, new True(pos), topStmt);
			return whileStmt;
		}
	

	//: ForInit ::= &DeclHead Type # ID `= Exp `; => Statement localVarDecl(Type t, int pos, String name, Exp init)
	//: ForInit ::= !DeclHead SimpleStmt `; => pass
	//: ForInit ::= # `; => Statement emptyStmt(int pos)
	//: ForCond ::= Exp => pass
	//: ForUpdate ::= SimpleStmt => pass
	//: ForUpdate ::= # => Statement emptyStmt(int pos)
	//: Stmt ::= # `for `( ForInit ForCond `; ForUpdate `) Stmt =>
	public Statement newFor(int pos, Statement c1, Exp c2, Statement c3,
													Statement body)
		{
			// The loop is desugared to { c1; while(c2){ body; c3; } }. c1 runs once, outside the
			// loop, and c3 runs after each body.
			StatementList outerList = new StatementList();
			outerList.addElement(c1);
			StatementList innerList = new StatementList();
			innerList.addElement(body);
			innerList.addElement(c3);
			Statement whileStmt = new While(pos, c2, new Block(pos, innerList));
			outerList.addElement(whileStmt);
			return new Block(pos, outerList);
		}

	//: Stmt ::= # `switch `( Exp `) `{ Stmt* `} =>
	public Statement newSwitchStmt(int pos, Exp e, List<Statement> stmts)
		{
			StatementList sl = new StatementList();
			sl.addAll(stmts);
			return new Switch(pos, e, sl);
		}

	//: Stmt ::= # `; =>
	public Statement emptyStmt(int pos)
		{
			return new Block(pos, new StatementList());
		}
	
	//: Stmt ::= # `case Exp `: =>
	public Statement newCase(int pos, Exp exp)
		{
			return new Case(pos, exp);
		}
	
	//: Stmt ::= # `default `: =>
	public Statement newDefault(int pos)
		{
			return new Default(pos);
		}
	
	//: Stmt ::= # `{ Stmt* `} =>
	public Statement newBlock(int pos, List<Statement> sl)
		{
			return new Block(pos, new StatementList(sl));
		}
	
	//: ForCond ::= # =>
	public Exp returnTrue(int pos)
		{
			return new True(pos);
		}
	
	//: Stmt ::= !DeclHead SimpleStmt `; => pass
	//: SimpleStmt ::= Exp7 # `= Exp =>
	public Statement assign(Exp lhs, int pos, Exp rhs)
		{
			return new Assign(pos, lhs, rhs);
		}
	
	//: SimpleStmt ::= # ID # `++ => Statement plusPlus(int pos1, String varName, int pos2)
	//: SimpleStmt ::= # `++ # ID => Statement plusPlus(int pos1, int pos2, String varName)
	public Statement plusPlus(int pos1, String varName, int pos2)
		{
			// x++ becomes x = x + 1. The left and right sides use separate IdentifierExp nodes so
			// no node is shared in the tree.
			return new Assign(pos1, new IdentifierExp(pos1, varName),
				new Plus(pos2, new IdentifierExp(pos1, varName), new IntegerLiteral(pos2, 1)));
		}
		
	//: SimpleStmt ::= # ID # `-- => Statement minusMinus(int pos1, String varName, int pos2)
	//: SimpleStmt ::= # `-- # ID => Statement minusMinus(int pos1, int pos2, String varName)
	public Statement minusMinus(int pos1, String varName, int pos2)
		{
			return new Assign(pos1, new IdentifierExp(pos1, varName),
				new Minus(pos2, new IdentifierExp(pos1, varName), new IntegerLiteral(pos2, 1)));
		}
		
	/**
	 * This overload only reorders its arguments, for rules where the position comes before the
	 * name.
	 */
	public Statement plusPlus(int pos1, int pos2, String varName)
		{
			return plusPlus(pos1, varName, pos2);
		}
		
	public Statement minusMinus(int pos1, int pos2, String varName)
		{
			return minusMinus(pos1, varName, pos2);
		}
		
	//: Stmt ::= &DeclHead Type # ID `= Exp `; =>
	public Statement localVarDecl(Type t, int pos, String name, Exp init)
		{
		return new LocalDeclStatement(pos, new LocalVarDecl(pos, t, name, init));
		}
	
		//: Exp ::= Exp1 => pass
		//: Exp ::= Exp # `|| Exp1 =>
		public Exp newOr(Exp e1, int pos, Exp e2)
			{
				return new Or(pos, e1, e2);
			}
			
		//: Exp1 ::= Exp2 => pass
		//: Exp1 ::= Exp1 # `&& Exp2 =>
		public Exp newAnd(Exp e1, int pos, Exp e2)
			{
				return new And(pos, e1, e2);
			}
	
		//: Exp2 ::= Exp3 => pass
		//: Exp2 ::= Exp2 # `== Exp3 =>
		public Exp newEquals(Exp e1, int pos, Exp e2)
			{
				return new Equals(pos, e1, e2);
			}
			
		//: Exp2 ::= Exp2 # `!= Exp3 =>
		public Exp newNotEquals(Exp e1, int pos, Exp e2)
			{
				// != has no node of its own: a != b becomes !(a == b).
				return new Not(pos, new Equals(pos, e1, e2));
			}
			
		//: Exp3 ::= Exp4 => pass
		//: Exp3 ::= Exp3 # `< Exp4 =>
		public Exp newLessThan(Exp e1, int pos, Exp e2)
			{
				return new LessThan(pos, e1, e2);
			}
	
		//: Exp3 ::= Exp3 # `<= Exp4 =>
		public Exp newLessEquals(Exp e1, int pos, Exp e2)
			{
				// a <= b is built as !(a > b), and a >= b below as !(a < b).
				return new Not(pos, new GreaterThan(pos, e1, e2));
			}
	
		//: Exp3 ::= Exp3 # `> Exp4 =>
		public Exp newGreaterThan(Exp e1, int pos, Exp e2)
			{
				return new GreaterThan(pos, e1, e2);
			}
			
		//: Exp3 ::= Exp3 # `>= Exp4 =>
		public Exp newGreaterEquals(Exp e1, int pos, Exp e2)
			{
				return new Not(pos, new LessThan(pos, e1, e2));
			}
	
		//: Exp3 ::= Exp3 # `instanceof # ID =>
		public Exp newInstanceOf(Exp e, int pos, int pos2, String s)
			{
				return new InstanceOf(pos, e, new IdentifierType(pos2, s));
			}
	
		//: Exp4 ::= Exp5 => pass
		//: Exp4 ::= Exp4 # `+ Exp5 =>
		public Exp newPlus(Exp e1, int pos, Exp e2)
			{
				return new Plus(pos, e1, e2);
			}
		
		//: Exp4 ::= Exp4 # `- Exp5 =>
		public Exp newMinus(Exp e1, int pos, Exp e2)
			{
				return new Minus(pos, e1, e2);
			}
	
		//: Exp5 ::= Exp6 => pass
		//: Exp5 ::= Exp5 # `* Exp6 =>
		public Exp newTimes(Exp e1, int pos, Exp e2)
			{
				return new Times(pos, e1, e2);
			}
	
		//: Exp5 ::= Exp5 # `/ Exp6 =>
		public Exp newDivide(Exp e1, int pos, Exp e2)
			{
				return new Divide(pos, e1, e2);
			}
	
		//: Exp5 ::= Exp5 # `% Exp6 =>
		public Exp newRemainder(Exp e1, int pos, Exp e2)
			{
				return new Remainder(pos, e1, e2);
			}
	
		//: Exp6 ::= Exp7 => pass
		//: Exp6 ::= # `( &CastHead Type `) Exp6 =>
		public Exp newCast(int pos, Type t, Exp e)
			{
				return new Cast(pos, t, e);
			}
	
		//: NewType ::= # ID =>
		public Type idType(int pos, String typeName)
			{
				return new IdentifierType(pos, typeName);
			}
	
		//: Exp6 ::= # `+ Exp6 =>
		public Exp newUnaryPlus(int pos, Exp e)
		{
		// Unary signs become binary ops with a zero left side: -x is 0 - x and +x is 0 + x.
		return new Plus(pos, new IntegerLiteral(pos, 0), e);
		}
		//: Exp6 ::= # `- Exp6 =>
		public Exp newUnaryMinus(int pos, Exp e)
		{
		return new Minus(pos, new IntegerLiteral(pos, 0), e);
		}
	//: Exp6 ::= # `! Exp6 =>
	public Exp newNot(int pos, Exp e)
		{
		return new Not(pos, e);
		}
		
	//: Exp7 ::= `( !CastHead Exp `) => pass
	//: CastHead ::= Type `) CastStart
	//: Exp7 ::= # ID !`++ !`-- =>
	public Exp newIdentfierExp(int pos, String name)
		{
		return new IdentifierExp(pos, name);
		}
	
	//: Exp7 ::= Exp7 # `[ Exp `] =>
	public Exp newArrayLookup(Exp e1, int pos, Exp e2)
		{
		return new ArrayLookup(pos, e1, e2);
		}
	
	//: Exp7 ::= Exp7 `. # ID =>
	public Exp newInstVarAccess(Exp e, int pos, String name)
		{
			// Any field named "length" becomes an ArrayLength node, regardless of the type of e.
			if (name.equals("length"))
				return new ArrayLength(pos, e);
			else
				return new InstVarAccess(pos, e, name);
		}
		
	//: Exp7 ::= # StrLit =>
	public Exp newStringLiteral(int pos, String s)
		{
			return new StringLiteral(pos, s);
		}
	
	//: Exp7 ::= # IntLit =>
	public Exp newIntegerLiteral(int pos, int val)
		{
			return new IntegerLiteral(pos, val);
		}
	
	//: Exp7 ::= # `true =>
	public Exp newTrue(int pos)
		{
			return new True(pos);
		}
	
	//: Exp7 ::= # `false =>
	public Exp newFalse(int pos)
		{
			return new False(pos);
		}
	
	//: Exp7 ::= # `null =>
	public Exp newNull(int pos)
		{
			return new Null(pos);
		}
	
	//: Exp7 ::= # `this =>
	public Exp newThis(int pos)
		{
			return new This(pos);
		}
	
	//: Exp7 ::= # `new NewType `[ Exp `] EmptyBr** =>
	public Exp newArray(int pos, Type t, Exp size, List<Integer> brackPosList)
		{
			Type endType = t;
			for (int i: brackPosList)
				endType = new ArrayType(i, endType);
			// Brackets after the size wrap the element type the same way as newPossibleArrayType:
			// first bracket innermost.
			return new NewArray(pos, endType, size);
		}
	
	//: Exp7 ::= # `new ID `( Args `) =>
	public Exp newObject(int pos, String name, ExpList parms)
		{
			// Only the class name is kept. parms does not reach the node.
			return new NewObject(pos, new IdentifierType(pos, name));
		}

	//: Exp7 ::= CallExp => pass
	//: CallExp ::= # ID `( Args `) =>
	public Exp callExpDefault(int pos, String name, ExpList parms)
		{
			// An unqualified call is treated as a call on this.
			return new Call(pos, new This(pos), name, parms);
		}
	
	//: CallExp ::= Exp7 `. # ID `( Args `) =>
	public Exp callExp(Exp e, int pos, String name, ExpList parms)
		{
			return new Call(pos, e, name, parms);
		}
	
	//: CallExp ::= # `super `. ID `( Args `) =>
	public Exp callExpSuper(int pos, String name, ExpList parms)
		{
			return new Call(pos, new Super(pos), name, parms);
		}
	
	//: Args ::= EmptyArgs => pass
	//: Args ::= ArgList => pass
	//: EmptyArgs ::= =>
	public ExpList emptyExpList()
		{
			return new ExpList();
		}
	
	//: ArgList ::= Exp EmptyArgs =>
	public ExpList singletonExpList(Exp e, ExpList el)
		{
			// The element goes to the front, so the list is assembled last to first.
			el.insertElementAt(e, 0);
			return el;
		}
	
	//: ArgList ::= ArgList `, Exp =>
	public ExpList anotherExpList(ExpList el, Exp e)
		{
			el.addElement(e);
			return el;
		}
	
	/**
	 * This subtracts 128 from the char code, e.g. 193 becomes 65.
	 */
	public char sub128(char orig) { return (char)(orig - 128); }
	
	//: IntLit ::= [ "1".."9" ] Digit* Digit !Digit ws => int convertToInt(char c, List<Character> mid, char last)
	//: IntLit ::= [ "1".."9" ] !Digit ws => int convertToInt(char c)
	//: IntLit ::= "0" !Digit ws => int convertToInt(char c)
	//: Digit ::= [ "0".."9" ] => pass
	public int convertToInt(char c, List<Character> mid, char last)
		{
		 return Integer.parseInt(""+c+mid+last);
		}
	public int convertToInt(char c)
		{
			return Integer.parseInt(""+c);
		}
			
	//: IntLit ::= "0" HexX HexDigit* HexDigit !HexDigit ws =>
	public int convert16ToInt(char c, List<Character> mid, char last)
		{
		 return Integer.parseInt(""+c+mid+last, 16);
		}
	
	//: StrLit ::= "\"\"" ws =>
	public String emptyString(char x, char xx)
		{
			return "";
		}
	
	//: StrChar ::= [ 32..33 35..126 ] => pass
	//: DQEnd ::= "\"" ws
	//: StrLit ::= "\"" StrChar* StrChar DQEnd =>
	public String string(char x, List<Character> mid, char last)
		{
			return ""+mid+last;
		}
	
	//: CharChar ::= [ 32..38 40..126 ] => pass
	//: SQEnd ::= "'" ws
	//: IntLit ::= "'" CharChar SQEnd =>
	public int charVal(char x, char val)
		{
			// This returns the char's code point, e.g. 'a' gives 97. The first argument is
			// ignored.
			return (int)val;
		}
	
	//: IdChar ::= "_" =>
	public char underscore(char x)
		{
			return '_';
		}
	
	// Lexical rules: every token ends with the white space after it.
	//: ID ::= !Keyword Word ws => pass
	//: Word ::= IdStart IdChar** => text
	//: IdStart ::= [ "a".."z" "A".."Z" ] => pass
	//: IdChar ::= [ "a".."z" "A".."Z" "0".."9" ] => pass
	//: HexX ::= [ "xX" ]
	//: HexDigit ::= [ "0".."9" "a".."f" "A".."F" ] => pass
	//: ws ::= WsItem**
	//: WsItem ::= [ " \t\n\r" ]
	//: WsItem ::= "//" LineChar* "\n"
	//: WsItem ::= "/*" CmtChar* CmtEnd
	//: LineChar ::= [ 0..9 11..255 ]
	//: CmtChar ::= !CmtEnd [ 0..255 ]
	//: CmtEnd ::= "*/"
	//: Keyword ::= Kwclass
	//: Kwclass ::= "class" !IdChar
	//: `class ::= &Kwclass Word ws
	//: Keyword ::= Kwextends
	//: Kwextends ::= "extends" !IdChar
	//: `extends ::= &Kwextends Word ws
	//: Keyword ::= Kwpublic
	//: Kwpublic ::= "public" !IdChar
	//: `public ::= &Kwpublic Word ws
	//: Keyword ::= Kwvoid
	//: Kwvoid ::= "void" !IdChar
	//: `void ::= &Kwvoid Word ws
	//: Keyword ::= Kwint
	//: Kwint ::= "int" !IdChar
	//: `int ::= &Kwint Word ws
	//: Keyword ::= Kwboolean
	//: Kwboolean ::= "boolean" !IdChar
	//: `boolean ::= &Kwboolean Word ws
	//: Keyword ::= Kwif
	//: Kwif ::= "if" !IdChar
	//: `if ::= &Kwif Word ws
	//: Keyword ::= Kwelse
	//: Kwelse ::= "else" !IdChar
	//: `else ::= &Kwelse Word ws
	//: Keyword ::= Kwwhile
	//: Kwwhile ::= "while" !IdChar
	//: `while ::= &Kwwhile Word ws
	//: Keyword ::= Kwdo
	//: Kwdo ::= "do" !IdChar
	//: `do ::= &Kwdo Word ws
	//: Keyword ::= Kwfor
	//: Kwfor ::= "for" !IdChar
	//: `for ::= &Kwfor Word ws
	//: Keyword ::= Kwswitch
	//: Kwswitch ::= "switch" !IdChar
	//: `switch ::= &Kwswitch Word ws
	//: Keyword ::= Kwcase
	//: Kwcase ::= "case" !IdChar
	//: `case ::= &Kwcase Word ws
	//: Keyword ::= Kwdefault
	//: Kwdefault ::= "default" !IdChar
	//: `default ::= &Kwdefault Word ws
	//: Keyword ::= Kwbreak
	//: Kwbreak ::= "break" !IdChar
	//: `break ::= &Kwbreak Word ws
	//: Keyword ::= Kwreturn
	//: Kwreturn ::= "return" !IdChar
	//: `return ::= &Kwreturn Word ws
	//: Keyword ::= Kwnew
	//: Kwnew ::= "new" !IdChar
	//: `new ::= &Kwnew Word ws
	//: Keyword ::= Kwthis
	//: Kwthis ::= "this" !IdChar
	//: `this ::= &Kwthis Word ws
	//: Keyword ::= Kwsuper
	//: Kwsuper ::= "super" !IdChar
	//: `super ::= &Kwsuper Word ws
	//: Keyword ::= Kwtrue
	//: Kwtrue ::= "true" !IdChar
	//: `true ::= &Kwtrue Word ws
	//: Keyword ::= Kwfalse
	//: Kwfalse ::= "false" !IdChar
	//: `false ::= &Kwfalse Word ws
	//: Keyword ::= Kwnull
	//: Kwnull ::= "null" !IdChar
	//: `null ::= &Kwnull Word ws
	//: Keyword ::= Kwinstanceof
	//: Kwinstanceof ::= "instanceof" !IdChar
	//: `instanceof ::= &Kwinstanceof Word ws
	//: `{ ::= "{" ws
	//: `} ::= "}" ws
	//: `( ::= "(" ws
	//: `) ::= ")" ws
	//: `[ ::= "[" ws
	//: `] ::= "]" ws
	//: `; ::= ";" ws
	//: `, ::= "," ws
	//: `. ::= "." ws
	//: `: ::= ":" ws
	//: `= ::= "=" !"=" ws
	//: `== ::= "==" ws
	//: `!= ::= "!=" ws
	//: `! ::= "!" !"=" ws
	//: `< ::= "<" !"=" ws
	//: `<= ::= "<=" ws
	//: `> ::= ">" !"=" ws
	//: `>= ::= ">=" ws
	//: `&& ::= "&&" ws
	//: `|| ::= "||" ws
	//: `+ ::= "+" ![ "+=" ] ws
	//: `++ ::= "++" ws
	//: `- ::= "-" ![ "-=" ] ws
	//: `-- ::= "--" ws
	//: `* ::= "*" ws
	//: `/ ::= "/" ![ "/*" ] ws
	//: `% ::= "%" ws
}
