/**
 * One grid cell's flip flags, sort and ID; -1 means unset.
 */
class Record
{
	public byte flipX;
	public byte flipY;
	public byte sort;
	public byte ID;
	
	Record()
	{
		flipX = -1;
		flipY = -1;
		sort = -1;
		ID = -1;
	}
}
