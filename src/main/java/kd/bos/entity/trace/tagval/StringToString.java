/*
 * Returns a string unchanged; TagValue.get routes only String values here.
 */
package kd.bos.entity.trace.tagval;

class StringToString implements TagToString {
	
	@Override
	public String convToString(Object obj) {
		return (String) obj;
	}

}
