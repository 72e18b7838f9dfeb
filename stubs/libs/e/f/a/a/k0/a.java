// Stand-in for the video player library (not served by a registry here): a device that takes
// its input and reports state; it decodes and draws nothing. Only the members the app calls.
package e.f.a.a.k0;

import java.io.IOException;

/** Stand-in: the source fell behind the live window. */
public class a extends IOException {
}
