// Stand-in for the Gapping constants used by the Adlib icon ad.
package kr.co.gapping;

public class GappingConstans {

    public enum FloatingAlign { LEFT }

    public enum AdEvent { }

    public enum AdStatus { }
}
