/*
 * A Vector whose toString joins the element strings with no separator, while superToString keeps
 * the Vector form.
 */
package seldaRia.runtime;

import java.util.Vector;

public class WList<T> extends Vector<T> {

	public String toString() {
		String rtnVal = "";
		for (Object s : this) rtnVal += (s.toString());
		return rtnVal;
	}
	
	public String superToString() {
		return super.toString();
	}

}
