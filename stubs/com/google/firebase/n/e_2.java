// Stand-in for Firebase's internal HeartBeatConsumer (not served here): a marker for SDKs that send heart beats.
package com.google.firebase.n;

public interface e_2 {
}
