/*
 * Holds one request to send over a Connection; it is built once through Builder, read through
 * accessors and has no setters. The constructor stores seq and timeOut both as numbers and as
 * decimal strings. It keeps the byte arrays passed to the builder by reference, so later changes
 * to those arrays show in the request.
 */
package com.tencent.salmon.pingpong;

import java.util.Arrays;

/**
 * A request exchanged over a Connection.
 */
@SuppressWarnings("unused")
public final class ConnRequest {

    private long seq = 0;
    // just for JNI invoke.
    private String seqStr = "";
    private String cmd = "";
    private int qos = 0;
    private long timeOut = 0;
    // just for JNI invoke.
    private String timeoutStr = "";
    private byte[] correction = new byte[]{};
    private byte[] data = new byte[]{};
    private String type = "";

    private ConnRequest() {
    }

    /**
     * Every field comes from the builder; a null passed to a builder setter is kept as null.
     */
    private ConnRequest(Builder builder) {
        seq = builder.seq;
        // For example, seq 42 gives seqStr "42", and the default timeOut 3000 gives timeoutStr
        // "3000".
        seqStr = String.valueOf(builder.seq);
        cmd = builder.cmd;
        qos = builder.qos;
        timeOut = builder.timeOut;
        timeoutStr = String.valueOf(builder.timeOut);
        correction = builder.correction;
        data = builder.data;
        type = builder.type;
    }

    @Override
    public String toString() {
        // Arrays.toString prints every byte of correction and data, so the string grows with the
        // payload.
        return "Request{" +
                "seq=" + seq +
                ", cmd='" + cmd + '\'' +
                ", qos=" + qos +
                ", timeOut=" + timeOut +
                ", correction=" + Arrays.toString(correction) +
                ", data=" + Arrays.toString(data) +
                ", type='" + type + '\'' +
                '}';
    }

    public long seq() {
        return seq;
    }

    public String cmd() {
        return cmd;
    }

    public int qos() {
        return qos;
    }

    public long timeOut() {
        return timeOut;
    }

    /**
     * Returns the stored array itself, so callers that modify it modify the request.
     */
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
        private String cmd = "";
        private int qos = 0;
        /**
         * Requests built without a timeOut call get 3000, while ConnResponse.Builder starts at 0.
         */
        private long timeOut = 3000;
        private byte[] correction = new byte[]{};
        private byte[] data = new byte[]{};
        private String type = "";

        public Builder seq(long seq) {
            this.seq = seq;
            return this;
        }

        public Builder cmd(String cmd) {
            this.cmd = cmd;
            return this;
        }

        public Builder qos(int qos) {
            this.qos = qos;
            return this;
        }

        public Builder timeOut(long timeOut) {
            this.timeOut = timeOut;
            return this;
        }

        public Builder correction(byte[] correction) {
            this.correction = correction;
            return this;
        }

        public Builder data(byte[] data) {
            this.data = data;
            return this;
        }

        public Builder type(String type) {
            this.type = type;
            return this;
        }

        public ConnRequest build() {
            return new ConnRequest(this);
        }
    }

}
