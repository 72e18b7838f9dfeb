package d.h;

/** Stand-in for the data-binding runtime's (obfuscated) DataBindingComponent; none is used. */
public interface e_2 {
}
