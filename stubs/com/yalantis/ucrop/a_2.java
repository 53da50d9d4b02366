// Stand-in for the host's state operation.
package com.yalantis.ucrop;

public interface a_2 {
    Object apply(Object state);
}
