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
	
	public void topLevel(Program obj)
		{
			// This holds the root produced by the grammar's start rule.
			topObject=obj;
		}
	
	public Program createProgram(int p, ClassDeclList vec)
		{
			return new Program(p, vec);
		}


	/**
	 * singletonClassDecl(ClassDecl cd) is the start of the growing
	 * process by which a Vector of ClassDecl objects is built.
	 */
	public ClassDeclList singletonClassDecl(ClassDecl cd)
		{
			ClassDeclList rtnVal = new ClassDeclList();
			// The first element starts the list, and anotherClassDecl appends to this same object
			// in source order.
			rtnVal.addElement(cd);
			return rtnVal;
		}
	
	public ClassDeclList anotherClassDecl(ClassDeclList vec, ClassDecl cd)
		{
			vec.addElement(cd);
			return vec;
		}
	
	public ClassDecl createClassDecl(int pos, String name, String extendsName, DeclList dl)
		{
			return new ClassDecl(pos,name,extendsName,dl);
		}

	public String createObjectString()
		{
			return "Object";
		}

	public Decl constructorDecl(int pos, String name, VarDeclList formals, 
														ExpList superParms, List<Statement> stmts)
		{
			// Constructors become void methods carrying the class name. superParms is not stored
			// in the node.
			return new MethodDeclVoid(pos, name, formals, new StatementList(stmts));
		}

	
	public DeclList emptyDeclList()
		{
			return new DeclList();
		}
	
	public DeclList addDecl(DeclList dl, Decl ivd)
		{
			dl.addElement(ivd);
			return dl;
		}
	
	public Decl createInstVarDecl(int pos, Type t, String name)
		{
			return new InstVarDecl(pos, t, name);
		}
	
	public Decl createMethodDeclVoid(int pos, String name, VarDeclList formals, 
			List<Statement> stmts)
		{
			return new MethodDeclVoid(pos, name, formals, new StatementList(stmts));
		}
		
	public Decl createMethodDeclNonVoid(Type t, int pos, String name, VarDeclList formals, 
			List<Statement> stmts, Exp returnExp)
		{
			return new MethodDeclNonVoid(pos, t, name, formals, new StatementList(stmts), returnExp);
		}
		
	public VarDeclList emptyFormals()
		{
			return new VarDeclList();
		}
		
	public VarDeclList prependFormal(FormalDecl f, VarDeclList vdl)
		{
			// Inserting at index 0 means the rule must deliver formals last to first to end in
			// source order.
			vdl.insertElementAt(f, 0);
			return vdl;
		}
	
	public VarDeclList anotherFormal(VarDeclList vdl, FormalDecl f)
		{
			vdl.addElement(f);
			return vdl;
		}
		
	public FormalDecl newFormalDecl(Type t, int pos, String id)
		{
			return new FormalDecl(pos, t, id);
		}
		
	public Type intType(int pos)
		{
			return new IntegerType(pos);
		}

	public Type booleanType(int pos)
		{
			return new BooleanType(pos);
		}

	public Type identifierType(int pos, String name)
		{
			return new IdentifierType(pos, name);
		}

	public Type newPossibleArrayType(Type t, List<Integer> brackPosList)
		{
			// Each bracket wraps the previous type, so the first bracket is innermost. For int
			// with brackets at [5,7] the result is ArrayType(7, ArrayType(5, int)).
			Type rtnType = t;
			for (int i : brackPosList)
				rtnType = new ArrayType(i, rtnType);
			return rtnType;
		}

	public Statement expStatement(Exp e)
		{
			// only method calls are allowed as expression statements
			return new CallStatement(e.pos, (Call)e);
		}

	public Statement newBreak(int pos)
		{
			return new Break(pos);
		}
	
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
	
	public Statement newWhile(int pos, Exp e, Statement s)
		{
			return new While(pos, e, s);
		}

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

	public Statement newSwitchStmt(int pos, Exp e, List<Statement> stmts)
		{
			StatementList sl = new StatementList();
			sl.addAll(stmts);
			return new Switch(pos, e, sl);
		}

	public Statement emptyStmt(int pos)
		{
			return new Block(pos, new StatementList());
		}
	
	public Statement newCase(int pos, Exp exp)
		{
			return new Case(pos, exp);
		}
	
	public Statement newDefault(int pos)
		{
			return new Default(pos);
		}
	
	public Statement newBlock(int pos, List<Statement> sl)
		{
			return new Block(pos, new StatementList(sl));
		}
	
	public Exp returnTrue(int pos)
		{
			return new True(pos);
		}
	
	public Statement assign(Exp lhs, int pos, Exp rhs)
		{
			return new Assign(pos, lhs, rhs);
		}
	
	public Statement plusPlus(int pos1, String varName, int pos2)
		{
			// x++ becomes x = x + 1. The left and right sides use separate IdentifierExp nodes so
			// no node is shared in the tree.
			return new Assign(pos1, new IdentifierExp(pos1, varName),
				new Plus(pos2, new IdentifierExp(pos1, varName), new IntegerLiteral(pos2, 1)));
		}
		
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
		
	public Statement localVarDecl(Type t, int pos, String name, Exp init)
		{
		return new LocalDeclStatement(pos, new LocalVarDecl(pos, t, name, init));
		}
	
		public Exp newOr(Exp e1, int pos, Exp e2)
			{
				return new Or(pos, e1, e2);
			}
			
		public Exp newAnd(Exp e1, int pos, Exp e2)
			{
				return new And(pos, e1, e2);
			}
	
		public Exp newEquals(Exp e1, int pos, Exp e2)
			{
				return new Equals(pos, e1, e2);
			}
			
		public Exp newNotEquals(Exp e1, int pos, Exp e2)
			{
				// != has no node of its own: a != b becomes !(a == b).
				return new Not(pos, new Equals(pos, e1, e2));
			}
			
		public Exp newLessThan(Exp e1, int pos, Exp e2)
			{
				return new LessThan(pos, e1, e2);
			}
	
		public Exp newLessEquals(Exp e1, int pos, Exp e2)
			{
				// a <= b is built as !(a > b), and a >= b below as !(a < b).
				return new Not(pos, new GreaterThan(pos, e1, e2));
			}
	
		public Exp newGreaterThan(Exp e1, int pos, Exp e2)
			{
				return new GreaterThan(pos, e1, e2);
			}
			
		public Exp newGreaterEquals(Exp e1, int pos, Exp e2)
			{
				return new Not(pos, new LessThan(pos, e1, e2));
			}
	
		public Exp newInstanceOf(Exp e, int pos, int pos2, String s)
			{
				return new InstanceOf(pos, e, new IdentifierType(pos2, s));
			}
	
		public Exp newPlus(Exp e1, int pos, Exp e2)
			{
				return new Plus(pos, e1, e2);
			}
		
		public Exp newMinus(Exp e1, int pos, Exp e2)
			{
				return new Minus(pos, e1, e2);
			}
	
		public Exp newTimes(Exp e1, int pos, Exp e2)
			{
				return new Times(pos, e1, e2);
			}
	
		public Exp newDivide(Exp e1, int pos, Exp e2)
			{
				return new Divide(pos, e1, e2);
			}
	
		public Exp newRemainder(Exp e1, int pos, Exp e2)
			{
				return new Remainder(pos, e1, e2);
			}
	
		public Exp newCast(int pos, Type t, Exp e)
			{
				return new Cast(pos, t, e);
			}
	
		public Type idType(int pos, String typeName)
			{
				return new IdentifierType(pos, typeName);
			}
	
		public Exp newUnaryPlus(int pos, Exp e)
		{
		// Unary signs become binary ops with a zero left side: -x is 0 - x and +x is 0 + x.
		return new Plus(pos, new IntegerLiteral(pos, 0), e);
		}
		public Exp newUnaryMinus(int pos, Exp e)
		{
		return new Minus(pos, new IntegerLiteral(pos, 0), e);
		}
	public Exp newNot(int pos, Exp e)
		{
		return new Not(pos, e);
		}
		
	public Exp newIdentfierExp(int pos, String name)
		{
		return new IdentifierExp(pos, name);
		}
	
	public Exp newArrayLookup(Exp e1, int pos, Exp e2)
		{
		return new ArrayLookup(pos, e1, e2);
		}
	
	public Exp newInstVarAccess(Exp e, int pos, String name)
		{
			// Any field named "length" becomes an ArrayLength node, regardless of the type of e.
			if (name.equals("length"))
				return new ArrayLength(pos, e);
			else
				return new InstVarAccess(pos, e, name);
		}
		
	public Exp newStringLiteral(int pos, String s)
		{
			return new StringLiteral(pos, s);
		}
	
	public Exp newIntegerLiteral(int pos, int val)
		{
			return new IntegerLiteral(pos, val);
		}
	
	public Exp newTrue(int pos)
		{
			return new True(pos);
		}
	
	public Exp newFalse(int pos)
		{
			return new False(pos);
		}
	
	public Exp newNull(int pos)
		{
			return new Null(pos);
		}
	
	public Exp newThis(int pos)
		{
			return new This(pos);
		}
	
	public Exp newArray(int pos, Type t, Exp size, List<Integer> brackPosList)
		{
			Type endType = t;
			for (int i: brackPosList)
				endType = new ArrayType(i, endType);
			// Brackets after the size wrap the element type the same way as newPossibleArrayType:
			// first bracket innermost.
			return new NewArray(pos, endType, size);
		}
	
	public Exp newObject(int pos, String name, ExpList parms)
		{
			// Only the class name is kept. parms does not reach the node.
			return new NewObject(pos, new IdentifierType(pos, name));
		}

	public Exp callExpDefault(int pos, String name, ExpList parms)
		{
			// An unqualified call is treated as a call on this.
			return new Call(pos, new This(pos), name, parms);
		}
	
	public Exp callExp(Exp e, int pos, String name, ExpList parms)
		{
			return new Call(pos, e, name, parms);
		}
	
	public Exp callExpSuper(int pos, String name, ExpList parms)
		{
			return new Call(pos, new Super(pos), name, parms);
		}
	
	public ExpList emptyExpList()
		{
			return new ExpList();
		}
	
	public ExpList singletonExpList(Exp e, ExpList el)
		{
			// The element goes to the front, so the list is assembled last to first.
			el.insertElementAt(e, 0);
			return el;
		}
	
	public ExpList anotherExpList(ExpList el, Exp e)
		{
			el.addElement(e);
			return el;
		}
	
	/**
	 * This subtracts 128 from the char code, e.g. 193 becomes 65.
	 */
	public char sub128(char orig) { return (char)(orig - 128); }
	
	public int convertToInt(char c, List<Character> mid, char last)
		{
		 return Integer.parseInt(""+c+mid+last);
		}
	public int convertToInt(char c)
		{
			return Integer.parseInt(""+c);
		}
			
	public int convert16ToInt(char c, List<Character> mid, char last)
		{
		 return Integer.parseInt(""+c+mid+last, 16);
		}
	
	public String emptyString(char x, char xx)
		{
			return "";
		}
	
	public String string(char x, List<Character> mid, char last)
		{
			return ""+mid+last;
		}
	
	public int charVal(char x, char val)
		{
			// This returns the char's code point, e.g. 'a' gives 97. The first argument is
			// ignored.
			return (int)val;
		}
	
	public char underscore(char x)
		{
			return '_';
		}
	
}
