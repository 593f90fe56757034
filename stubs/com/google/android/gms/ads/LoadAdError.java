// Stand-in for Google's ads SDK: the error a failed ad load reports (the stand-in never fails).
package com.google.android.gms.ads;

public class LoadAdError {
}
