/// Stand-in for the old AdMob banner SDK's AdRequest (an ad service, not rebuilt here): asks for nothing
package com.google.ads;

public class AdRequest {
}
