// Stand-in for Firebase's internal HeartBeatInfo (not served here): which heart beat is due for an SDK tag.
package com.google.firebase.n;

public interface f_2 {
    a a(String sdkName);
}
