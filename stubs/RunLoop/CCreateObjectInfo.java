// Stand-in for the game runtime: where a new object is created.
package RunLoop;

public class CCreateObjectInfo {

	public int cobX;
	public int cobY;
}
