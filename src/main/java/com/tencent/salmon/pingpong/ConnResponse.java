/*
 * Holds one reply. Outgoing replies are built with Builder and passed to Connection.reply;
 * incoming ones reach Connection.dispatchOnReply. seq and timeOut, with their string forms, are
 * package-private so that dispatchOnReply can parse seqStr and timeoutStr back into the numbers.
 */
package com.tencent.salmon.pingpong;

import java.util.Arrays;

/**
 * A response to a request, sent by {@link Connection#reply(ConnResponse)} or received from native code.
 */
public final class ConnResponse {

    /**
     * On an incoming reply this is rewritten from seqStr; text that does not parse sets it to
     * SEQUENCE_INVALID, which is 0.
     */
    long seq = 0;
    // just for JNI invoke
    String seqStr = "";
    /**
     * This is likewise set from timeoutStr on incoming replies, falling back to 0 when the text
     * does not parse.
     */
    long timeOut = 0;
    // just for JNI invoke
    String timeoutStr = "";
    private byte[] correction = new byte[]{};
    private byte[] data = new byte[]{};
    private String type = "";

    private ConnResponse() {
    }

    /**
     * Array fields keep the builder's references, not copies.
     */
    private ConnResponse(Builder builder) {
        seq = builder.seq;
        seqStr = String.valueOf(builder.seq);
        correction = builder.correction;
        timeOut = builder.timeOut;
        // For example, timeOut 1500 gives timeoutStr "1500".
        timeoutStr = String.valueOf(builder.timeOut);
        data = builder.data;
        type = builder.type;
    }

    @Override
    public String toString() {
        return "Response{" +
                "seq=" + seq +
                ", timeOut=" + timeOut +
                ", correction=" + Arrays.toString(correction) +
                ", data=" + Arrays.toString(data) +
                ", type='" + type + '\'' +
                '}';
    }

    public long seq() {
        return seq;
    }

    public long timeOut() {
        return timeOut;
    }

    public byte[] correction() {
        return correction;
    }

    public byte[] data() {
        return data;
    }

    public String type() {
        return type;
    }

    public static final class Builder {
        private long seq = 0;
        /**
         * Defaults to 0, unlike the 3000 in ConnRequest.Builder.
         */
        private long timeOut = 0;
        private byte[] correction = new byte[]{};
        private byte[] data = new byte[]{};
        private String type = "";

        public ConnResponse.Builder seq(long val) {
            seq = val;
            return this;
        }

        public ConnResponse.Builder timeOut(long val) {
            timeOut = val;
            return this;
        }

        public ConnResponse.Builder correction(byte[] val) {
            correction = val;
            return this;
        }

        public ConnResponse.Builder data(byte[] val) {
            data = val;
            return this;
        }

        public ConnResponse.Builder type(String val) {
            type = val;
            return this;
        }

        public ConnResponse build() {
            return new ConnResponse(this);
        }
    }

}
