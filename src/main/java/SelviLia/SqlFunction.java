package SelviLia;

/**
 * A function of the SQL text, such as REPLACE(x, from, to).
 */
public interface SqlFunction {

	/**
	 * args holds each argument's value in order, null for NULL.
	 */
	String execute(String[] args) throws RowException;
}
