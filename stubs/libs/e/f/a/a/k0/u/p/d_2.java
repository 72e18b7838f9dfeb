// Stand-in for the video player library (not served by a registry here): a device that takes
// its input and reports state; it decodes and draws nothing. Only the members the app calls.
package e.f.a.a.k0.u.p;

/** Stand-in: HLS playlist parser; a_4 / b_3 are the start / end times of a past programme. */
public class d_2 {
    public String a_4;
    public String b_3;
}
