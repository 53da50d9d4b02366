// Stand-in for the host's state operation: gives the new state from the current one.
package com.yalantis.ucrop;

public interface a_2 {
    Object apply(Object state);
}
