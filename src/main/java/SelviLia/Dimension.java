package SelviLia;

/**
 * A simple helper class for keeping track of two integers.
 */
class Dimension
{
	private int width;
	private int height;
	/**
	 * Constructor.
	 * @param width The width.
	 * @param height The height.
	 */
	Dimension(int width, int height)
	{
		super();
		// These zero assignments are overwritten at once by the arguments that follow.
		this.width = 0;
		this.height = 0;
		this.width = width;
		this.height = height;
	}
	
}
