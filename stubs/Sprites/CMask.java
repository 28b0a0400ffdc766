// Stand-in for the game runtime: a type only.
package Sprites;

public class CMask {
}
