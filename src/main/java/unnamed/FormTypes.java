/*
 * Fixed list of two page titles, looked up by page index.
 */
package unnamed;

public class FormTypes {

	private String[] types = { "MyKad", "Extra" };

	public String getType(int pos) {
		return types[pos];
	}
	public String[]getTypes()
	{
		return types;
	}
	public int getCount() {
		return types.length;
	}
}
