package i8;

/** Stand-in for a listener registry type (library unknown) that m1.w_2 case 15 removes a w7.a_2 listener from; m.d3_2 is one. */
public interface b_2 {
}
