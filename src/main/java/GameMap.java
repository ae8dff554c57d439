import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * A level map read from the resource "/" + name: a text of integers, the width, the height, then
 * the tile ids row by row and the direction codes row by row. Both grids are indexed [x][y].
 */
public class GameMap
{
	public int width;
	public int height;
	public int[][] tiles;
	public int[][] directions;
	public int offsetX;
	public int offsetY;

	public GameMap(String name)
	{
		try
		{
			InputStream in = getClass().getResourceAsStream("/" + name);
			this.width = readInt(in);
			this.height = readInt(in);
			this.tiles = readGrid(in);
			this.directions = readGrid(in);
			in.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	private int[][] readGrid(InputStream in) throws IOException
	{
		int[][] grid = new int[this.width][this.height];
		for (int y = 0; y < this.height; y++)
		{
			for (int x = 0; x < this.width; x++)
			{
				grid[x][y] = readInt(in);
			}
		}
		return grid;
	}

	/**
	 * Skips anything that is neither a digit nor '-', then reads one optionally negative number.
	 */
	private int readInt(InputStream in) throws IOException
	{
		int c = in.read();
		while ((c != '-') && ((c < '0') || (c > '9')))
		{
			if (c < 0)
			{
				throw new EOFException();
			}
			c = in.read();
		}
		boolean negative = (c == '-');
		if (negative)
		{
			c = in.read();
		}
		int value = 0;
		while ((c >= '0') && (c <= '9'))
		{
			value = value * 10 + (c - '0');
			c = in.read();
		}
		return negative ? -value : value;
	}
}
