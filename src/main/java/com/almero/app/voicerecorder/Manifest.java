package com.almero.app.voicerecorder;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public static final class permission {
        /**
         * Name string of a custom permission; the manifest declares it.
         */
        public static final String SECURITY="com.crucialtec.btp.SECURITY";
    }
}
