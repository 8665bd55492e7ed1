package dk.galbemex;

/**
 * Stand-in for the client SDK's channel record, with its audio codec and audio settings (the
 * nested classes; the app reaches them only through the fields audiocodec and audiocfg).
 */
public class Channel {
    public int nChannelID;
    public int nParentID;
    public String szName = "";
    public String szTopic = "";
    /** Join password; the stand-in server shows it only to administrators and operators. */
    public String szPassword = "";
    public String szOpPassword = "";
    /** Whether the channel has a join password; the server sets it for everyone who sees the channel. */
    public boolean bPassword;
    public int nMaxUsers;
    /** Bytes of files the channel may hold. */
    public long nDiskQuota;
    /** Bits of {@link ChannelType}. */
    public int uChannelType;
    public AudioCodec audiocodec = new AudioCodec();
    public AudioConfig audiocfg = new AudioConfig();
    /** Classroom rows of {user id, stream type bits}; the app edits them in place. */
    public int[][] transmitUsers = new int[128][2];
    public int nTransmitUsersQueueDelayMSec;
    public int nTimeOutTimerVoiceMSec;
    public int nTimeOutTimerMediaFileMSec;

    public Channel() {
    }

    /**
     * A channel template: with defaultCodec the codec is Opus at 48 kHz mono, 32 kbit/s, 20 ms; with
     * defaultAudioConfig automatic gain is off at the middle level. ChannelPropertiesBottomSheet
     * builds a new channel this way before filling in its form.
     */
    public Channel(boolean defaultCodec, boolean defaultAudioConfig) {
        if (defaultCodec) {
            audiocodec.nCodec = Codec.OPUS_CODEC;
            audiocodec.opus.nSampleRate = 48000;
            audiocodec.opus.nChannels = 1;
            audiocodec.opus.nApplication = 2048;
            audiocodec.opus.nBitRate = 32000;
            audiocodec.opus.bVBR = true;
            audiocodec.opus.nTxIntervalMSec = 40;
            audiocodec.opus.nFrameSizeMSec = 20;
        }
        if (defaultAudioConfig) {
            audiocfg.nGainLevel = 4000;
        }
    }

    Channel copy() {
        Channel c = new Channel();
        c.nChannelID = nChannelID;
        c.nParentID = nParentID;
        c.szName = szName;
        c.szTopic = szTopic;
        c.szPassword = szPassword;
        c.szOpPassword = szOpPassword;
        c.bPassword = bPassword;
        c.nMaxUsers = nMaxUsers;
        c.nDiskQuota = nDiskQuota;
        c.uChannelType = uChannelType;
        c.audiocodec = audiocodec.copy();
        c.audiocfg.bEnableAGC = audiocfg.bEnableAGC;
        c.audiocfg.nGainLevel = audiocfg.nGainLevel;
        for (int i = 0; i < c.transmitUsers.length && transmitUsers != null && i < transmitUsers.length; i++) {
            c.transmitUsers[i] = transmitUsers[i].clone();
        }
        c.nTransmitUsersQueueDelayMSec = nTransmitUsersQueueDelayMSec;
        c.nTimeOutTimerVoiceMSec = nTimeOutTimerVoiceMSec;
        c.nTimeOutTimerMediaFileMSec = nTimeOutTimerMediaFileMSec;
        return c;
    }

    /** Codec of a channel: nCodec picks which of the three settings is in force. */
    public static class AudioCodec {
        public int nCodec;
        public OpusCodec opus = new OpusCodec();
        public SpeexCodec speex = new SpeexCodec();
        public SpeexVBRCodec speex_vbr = new SpeexVBRCodec();

        /** Sample rate of the codec in force (speex band modes 0, 1, 2 = 8, 16, 32 kHz, as the form shows). */
        int sampleRate() {
            switch (nCodec) {
                case Codec.OPUS_CODEC: return opus.nSampleRate > 0 ? opus.nSampleRate : 48000;
                case Codec.SPEEX_CODEC: return 8000 << Math.max(0, Math.min(2, speex.nBandmode));
                case Codec.SPEEX_VBR_CODEC: return 8000 << Math.max(0, Math.min(2, speex_vbr.nBandmode));
                default: return 16000;
            }
        }

        int channels() {
            return nCodec == Codec.OPUS_CODEC && opus.nChannels == 2 ? 2 : 1;
        }

        AudioCodec copy() {
            AudioCodec a = new AudioCodec();
            a.nCodec = nCodec;
            a.opus.nSampleRate = opus.nSampleRate;
            a.opus.nChannels = opus.nChannels;
            a.opus.nApplication = opus.nApplication;
            a.opus.nBitRate = opus.nBitRate;
            a.opus.bVBR = opus.bVBR;
            a.opus.bDTX = opus.bDTX;
            a.opus.nTxIntervalMSec = opus.nTxIntervalMSec;
            a.opus.nFrameSizeMSec = opus.nFrameSizeMSec;
            a.speex.nBandmode = speex.nBandmode;
            a.speex.nQuality = speex.nQuality;
            a.speex.nTxIntervalMSec = speex.nTxIntervalMSec;
            a.speex_vbr.nBandmode = speex_vbr.nBandmode;
            a.speex_vbr.nQuality = speex_vbr.nQuality;
            a.speex_vbr.nMaxBitRate = speex_vbr.nMaxBitRate;
            a.speex_vbr.bDTX = speex_vbr.bDTX;
            a.speex_vbr.nTxIntervalMSec = speex_vbr.nTxIntervalMSec;
            return a;
        }
    }

    public static class OpusCodec {
        public int nSampleRate;
        public int nChannels;
        /** 2048 voice, 2049 music (the values ChannelPropertiesBottomSheet offers). */
        public int nApplication;
        public int nBitRate;
        public boolean bVBR;
        public boolean bDTX;
        public int nTxIntervalMSec;
        public int nFrameSizeMSec;
    }

    public static class SpeexCodec {
        public int nBandmode;
        public int nQuality;
        public int nTxIntervalMSec;
    }

    public static class SpeexVBRCodec {
        public int nBandmode;
        public int nQuality;
        public int nMaxBitRate;
        public boolean bDTX;
        public int nTxIntervalMSec;
    }

    public static class AudioConfig {
        public boolean bEnableAGC;
        public int nGainLevel;
    }
}
