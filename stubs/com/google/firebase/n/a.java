// Stand-in for Firebase's internal HeartBeatInfo.HeartBeat (not served here).
package com.google.firebase.n;

public enum a {
    NONE, SDK, GLOBAL, COMBINED
}
