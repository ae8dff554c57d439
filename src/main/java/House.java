/**
 * One slot of the house pool in MainCanvas. houseStatus 0 is a free slot and 10 a plot on the
 * map. ownerId is 0 for none, else the owner's playerId + 1; typeId is the street id; status 11
 * makes the plot flash; posX and posY are pixels.
 */
public class House
{
	public int houseStatus;
	public int level;
	public int ownerId;
	public int typeId;
	public int status;
	public int direction;
	public int posX;
	public int posY;
	public int timer;
	public int flag;
	public int phase;
}
