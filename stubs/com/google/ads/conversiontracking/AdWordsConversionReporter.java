package com.google.ads.conversiontracking;

import android.content.Context;
import android.net.Uri;

/** Stand-in for AdWords conversion tracking (ad services are not rebuilt): prints what it is told. */
public class AdWordsConversionReporter {
    public static void reportWithConversionId(Context context, String conversionId, String label, String value, boolean isRepeatable) {
        System.out.println("AdWords: conversion " + conversionId + " " + label + " " + value);
    }

    public static void registerReferrer(Context context, Uri uri) {
        System.out.println("AdWords: referrer " + uri);
    }
}
