// Stand-in for the game runtime: a type only.
package Services;

public class CFontInfo {
}
