/*
 * Wraps a single AudioEngine to run intercom playback, intercom recording, or a record-only
 * capture path that feeds speech recognition. Each start method builds a new engine, opens it,
 * sets the microphone and speaker through the system AudioManager, and registers callbacks. It
 * then fills an AudioCodecParam and starts play, record or both. A nonzero start result tears the
 * engine down through stopEngine, and the method then returns false. Network audio is pushed in
 * through inputData. The playEnabled flag chosen at start decides later in stopEngine whether
 * stopPlay runs, which is why release resets the flags only after stopping.
 */
package com.dalsabex.vis.indoorsdk.framework.stream;

import android.content.Context;
import android.media.AudioManager;

import com.dalsabex.vis.indoorsdk.model.manager.ability.DeviceDefaultInfoManager;
import com.dalsabex.vis.indoorsdk.util.HikLog;
import com.hikvision.audio.AudioCodecParam;
import com.hikvision.audio.AudioEngine;
import com.hikvision.audio.AudioEngineCallBack;
import com.hikvision.audio.AudioEngineParam;

import java.io.File;
import java.util.Arrays;

/**
 * audio engine process
 * <p>
 * use audio engine
 */
public class AudioEngineProcess {

    /**
     * Read on every record and play callback rather than captured when the callback is registered,
     * so setting or clearing it while the engine runs takes effect on the next buffer. release
     * sets it to null first, so buffers that arrive during teardown are dropped.
     */
    private AudioDataListener audioDataListener = null; //audio data listener
    //上层（公司）回调接口
    private AsrAudioDataListener asrAudioDataListener = null; //audio data listener
    /**
     * audio engine
     */
    private AudioEngine audioEngine = null;
    /**
     * Set by the start methods and read by stopEngine: when true, stopPlay runs before close.
     */
    private boolean playEnabled = false;
    /**
     * Decides in startAudioEngine whether the record path is started; stopEngine calls stopRecord
     * whatever its value.
     */
    private boolean recordEnabled = false;
    /**
     * configureAec passes this value to setIntercomType only when the /dev/noaec node is absent
     * and the default language code is not 1; every other path uses aecIntercomType.
     */
    private int defaultIntercomType = 0; // 默认对讲类型
    private int aecIntercomType = 1; // 启用回声消除时的对讲类型
    /**
     * Static, so one value is shared by all instances. startAudioEngine copies it into nCodecType
     * each time it runs, so a change only affects engines started afterwards; startPlayback and
     * initAsrAudioEngine do not read it.
     */
    public static int audioEncodeType = 2;

    /**
     * init audio engine and start audio engine
     */
    public boolean startAudioEngine(Context context, int audioEngineType) {

        HikLog.i("init AudioEngineProcess audioEngineType=" + audioEngineType);

        // Type 1 plays only, 2 records only and 3 does both. The same number goes to the
        // AudioEngine constructor, and only type 3 goes through configureAec below.
        switch (audioEngineType) {
            case 1:
                playEnabled = true;
                recordEnabled = false;
                audioEngine = new AudioEngine(1);
                break;
            case 2:
                playEnabled = false;
                recordEnabled = true;
                audioEngine = new AudioEngine(2);
                break;
            case 3:
                playEnabled = true;
                recordEnabled = true;
                audioEngine = new AudioEngine(3);
                break;
            default:
                break;
        }

        // Every start method opens the engine before microphone, speaker, AEC and callback setup,
        // in this same order.
        audioEngine.open();

        audioEngine.setMicroPhone(1);

        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        audioEngine.setSpeakerType(am, 1);

        // AEC is configured after open() and before callbacks are registered or anything is
        // started; any nonzero result stops the engine and makes this method return false.
        if (audioEngineType == 3) {
            // configureAec returns 0 on success, -1 on its own failures, or the engine's raw
            // result; any nonzero value here aborts the start.
            int ret = configureAec();
            if(ret != 0) {
                stopEngine();
                return false;
            }
        }

        //Recording data callback
        final AudioEngineCallBack.RecordDataCallBack recordDataCallBack =
                new AudioEngineCallBack.RecordDataCallBack() {
                    @Override
                    public void onRecordDataCallBack(int nSessionId, byte[] pData,
                                                     int nDataLen) {
                        if (audioDataListener != null) {
                            audioDataListener.onRecordData(pData, nDataLen);
                        }
                    }
                };
        // Callbacks are registered before any start call, so the first buffer already reaches the
        // listener. In this class the record callback always goes to slot 2 and the play callback
        // to slot 1.
        audioEngine.setAudioCallBack(recordDataCallBack, 2);

        //Playing data callback
        final AudioEngineCallBack.PlayDataCallBack playDataCallBack =
                new AudioEngineCallBack.PlayDataCallBack() {
                    @Override
                    public void onPlayDataCallBack(byte[] pData, int nDataLen) {
                        if (audioDataListener != null) {
                            audioDataListener.onPlayData(pData, nDataLen);
                        }
                    }
                };
        audioEngine.setAudioCallBack(playDataCallBack, 1);

        AudioCodecParam param = new AudioCodecParam();

        param.nCodecType = audioEncodeType;

        HikLog.e("encode type +++++ AudioEngine param.nCodecType:" + param.nCodecType);

        // One param object serves both directions: 8000 Hz, 64000 bit/s, nBitWidth 2, nChannel 2.
        // Only the slot passed to setAudioParam differs.
        param.nSampleRate = 8000;
        param.nBitRate = 64 * 1000;
        param.nBitWidth = 2;
        param.nChannel = 2;

        // setVolume multiplies by 10, so the engine receives 70.
        setVolume(7);

        // Playback is started before recording. If playback fails, recording is never attempted,
        // although stopEngine still issues stopRecord.
        if (playEnabled) {
            audioEngine.setAudioParam(param, 2);
            int ret = audioEngine.startPlay();
            if (ret != 0) {
                stopEngine();
                return false;
            }
        }

        if (recordEnabled) {
            audioEngine.setAudioParam(param, 1);
            int ret = audioEngine.startRecord();
            if (ret != 0) {
                stopEngine();
                return false;
            }
            else {
                // After a successful record start, devices whose default language code is 1 log
                // the six AEC config values. The method's result does not depend on them.
                if(DeviceDefaultInfoManager.getInstance().getDefaultLanguage() == 1){
                    getAecParam();
                }
            }
        }
        HikLog.i("init AudioEngineProcess success");
        return true;
    }



    /**
     * Playback-only engine. sampleRate is in kHz: 8 gives 8000 Hz. bitWidth 16 maps to nBitWidth 2
     * and 8 maps to 3; any other value logs, stops the engine and returns false before playback
     * starts. Unlike startAudioEngine, this ignores audioEncodeType.
     */
    public boolean startPlayback(Context context, int nAudioEncType, int sampleRate, int bitWidth) {

        playEnabled = true;
        // Always a type 1 engine with no configureAec step. recordEnabled keeps whatever value it
        // had before.
        audioEngine = new AudioEngine(1);

        audioEngine.open();

        audioEngine.setMicroPhone(1);

        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        audioEngine.setSpeakerType(am, 1);

        //Recording data callback
        final AudioEngineCallBack.RecordDataCallBack recordDataCallBack =
                new AudioEngineCallBack.RecordDataCallBack() {
                    @Override
                    public void onRecordDataCallBack(int nSessionId, byte[] pData, int nDataLen) {
                        if (audioDataListener != null) {
                            audioDataListener.onRecordData(pData, nDataLen);
                        }
                    }
                };
        // The record callback is registered here too, even though only playback is started below.
        audioEngine.setAudioCallBack(recordDataCallBack, 2);

        //Playing data callback
        final AudioEngineCallBack.PlayDataCallBack playDataCallBack =
                new AudioEngineCallBack.PlayDataCallBack() {
                    @Override
                    public void onPlayDataCallBack(byte[] pData, int nDataLen) {
                        if (audioDataListener != null) {
                            audioDataListener.onPlayData(pData, nDataLen);
                        }
                    }
                };
        audioEngine.setAudioCallBack(playDataCallBack, 1);

        AudioCodecParam param = new AudioCodecParam();

        // Maps 0 to codec 2 and 1 to codec 1. For any other value this method leaves nCodecType as
        // AudioCodecParam's constructor set it.
        if (nAudioEncType == 0) {
            param.nCodecType = 2;
        }
        else if (nAudioEncType == 1){
            param.nCodecType = 1;
        }

        HikLog.e("encode type +++++ AudioEngine param.nCodecType:" + param.nCodecType);

        // For example, sampleRate 16 gives nSampleRate 16000. No range check is done.
        param.nSampleRate = sampleRate*1000;
        param.nBitRate = 64 * 1000;
        if(bitWidth == 16){
            param.nBitWidth = 2;
        }else if(bitWidth == 8){
            param.nBitWidth = 3;
        }else{
            HikLog.e("bitWidth error");
            stopEngine();
            return false;
        }
        param.nChannel = 2;

        setVolume(7);


        audioEngine.setAudioParam(param, 2);
        int ret = audioEngine.startPlay();
        if (ret != 0) {
            stopEngine();
            return false;
        }

        HikLog.i("init AudioEngineProcess success");
        return true;
    }

    /**
     * 上层（公司）初始化引擎，目前适用于语音识别
     * init audio engine and start audio engine
     */
    public boolean initAsrAudioEngine(Context context) {
        // A type 2 engine that records only, with no AEC setup. playEnabled is left untouched, so
        // stopEngine's stopPlay decision follows whatever an earlier start set.
        audioEngine = new AudioEngine(2);
        HikLog.i("语音识别打开对讲库");
        audioEngine.open();

        audioEngine.setMicroPhone(1);

        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        audioEngine.setSpeakerType(am, 1);

        //Asr回调
        final AudioEngineCallBack.CaptureDataCallBack captureDataCallBack =
                new AudioEngineCallBack.CaptureDataCallBack() {
                    @Override
                    public void onCaptureDataCallBack(byte[] pData, int nDataLen) {
                        if (null != asrAudioDataListener) {
                            asrAudioDataListener.voiceRecordData(pData, nDataLen);
                        }
                    }
                };
        //采集数据回调: Capture 模式 左声道数据
        audioEngine.setAudioCallBack(captureDataCallBack, 3);

        // Slot 3 delivers left-channel capture data to voiceRecordData and slot 6 delivers
        // right-channel data to voiceRecordRightChannelData. Both read asrAudioDataListener on
        // each call.
        final AudioEngineCallBack.CaptureDataCallBackEx captureDataCallBackEx =
                new AudioEngineCallBack.CaptureDataCallBackEx() {
                    @Override
                    public void onCaptureDataCallBackEx(byte[] pData, int nDataLen) {
                        if (null != asrAudioDataListener) {
                            asrAudioDataListener.voiceRecordRightChannelData(pData, nDataLen);
                        }
                    }
                };
        //采集数据回调: Capture 模式 右声道数据 设置回调
        audioEngine.setAudioCallBack(captureDataCallBackEx, 6);

        //Recording data callback
        final AudioEngineCallBack.RecordDataCallBack recordDataCallBack =
                new AudioEngineCallBack.RecordDataCallBack() {
                    @Override
                    public void onRecordDataCallBack(int nSessionId, byte[] pData,
                                                     int nDataLen) {
                    }
                };
        // The record slot gets an empty callback, so audioDataListener never receives data from
        // this engine.
        audioEngine.setAudioCallBack(recordDataCallBack, 2);

        AudioCodecParam param = new AudioCodecParam();
        // Codec 0 at 16000 Hz and 16000 bit/s, applied to the record direction only through
        // setAudioParam slot 1.
        param.nCodecType = 0;
        param.nSampleRate = 16000;  //采样率  16K
        param.nBitRate = 16*1000;
        param.nBitWidth = 2;
        param.nChannel = 2;
        setVolume(7);

        audioEngine.setAudioParam(param, 1);
        int ret = audioEngine.startRecord();    //开启录音
        if (ret != 0) {    //不为0代表开启录音失败
            stopEngine();
            return false;
        }


        // Unlike startAudioEngine, success is not logged.
        return true;
    }

    /**
     * set volume
     *
     * @param volume
     */
    public void setVolume(int volume) {
        // Calls made before any start method are ignored. The value is scaled by 10 with no range
        // check, so 7 becomes 70.
        if (audioEngine == null) return;
        audioEngine.setVolume(volume * 10);
    }

    public void setMicStatus(boolean monEnable) {
        // Only stores the flag. A running engine is not touched, and startAudioEngine overwrites
        // the value from its engine type.
        this.recordEnabled = monEnable;
    }

    /**
     * stop and release audio engine
     */
    public void release() {
        // The listener is cleared first so no callback forwards during teardown. The flags are
        // reset only after stopEngine, because it reads playEnabled.
        audioDataListener = null;
        stopEngine();
        playEnabled = false;
        recordEnabled = false;
    }
    /**
     * 上层公司释放对讲库资源
     */
    public void AsrRelease(){
        HikLog.e("Asr释放对讲库资源");

        if (audioEngine != null) {
            // stopRecord is issued here and again inside stopEngine. Unlike release, this keeps
            // both listeners and the play and record flags.
            audioEngine.stopRecord();
        }
        stopEngine();
    }

    /**
     * inputData
     *
     * @param sourceData
     * @param dataSize
     * @param removeRtpHeader
     */
    public int inputData(byte[] sourceData, int dataSize,
                         boolean removeRtpHeader) {
        // With removeRtpHeader set, the first 12 bytes are dropped and the length is taken from
        // the array rather than from dataSize: a 172-byte packet yields a 160-byte copy. Arrays
        // shorter than 12 bytes make copyOfRange throw. Without the flag, the caller's array and
        // dataSize pass through unchanged.
        byte[] data = sourceData;
        int realDataSize = dataSize;
        if (removeRtpHeader) {
            realDataSize = sourceData.length - 12;
            data = Arrays.copyOfRange(sourceData, 12, sourceData.length);
        }
        // Returns -1 when no engine has been created, otherwise the engine's own inputData result.
        if (audioEngine == null) {
            return -1;
        } else {
            return audioEngine.inputData(data, realDataSize);
        }
    }

    public void setAudioDataListener(AudioDataListener listener) {
        this.audioDataListener = listener;
    }
    public void setAsrAudioDataListener(AsrAudioDataListener listener) {
        this.asrAudioDataListener = listener;
    }

    /**
     * AudioDataListener
     */
    public interface AudioDataListener {
        void onRecordData(byte[] data, int len);

        void onPlayData(byte[] data, int len);
    }

    /**
     * AsrAudioDataListener 上层公司
     */
    public interface AsrAudioDataListener {
        void voiceRecordData(byte[] data, int len);

        void voiceRecordRightChannelData(byte[] pData, int nDataLen);
    }
    //释放对讲库资源
    private void stopEngine() {
        // Null-safe. It always calls stopRecord, calls stopPlay only when playEnabled is set, and
        // then calls close. Each return code is logged but ignored, and the field keeps its
        // reference after close.
        if (audioEngine != null) {
            HikLog.i("stopRecord() start");
            int ret = audioEngine.stopRecord();
            HikLog.i("stopRecord() end " + ret);

            if (playEnabled) {
                HikLog.i("stopPlay() start");
                ret = audioEngine.stopPlay();
                HikLog.i("stopPlay() end " + ret);
            }
            HikLog.i("close() start");
            ret = audioEngine.close();
            HikLog.i("close() end " + ret);
        }
    }

    /**
     * 设置录音混合回声消除算法
     */
    private int configureAec(){
        // Returns -1 when there is no engine or when intercom or AEC type setup fails. Otherwise
        // it returns the raw result of setIntercomType, setAecParam or setAecConfig, depending on
        // the path taken.
        int retval = -1;
        File file = new File("/dev/noaec");
        boolean hasAec = file.exists();
        HikLog.d("软件消回声节点是否存在：" + hasAec);

        if(audioEngine == null){
            HikLog.e("aec_test","mAudioEngine == null");
            return retval;
        }
        // AEC setup is skipped only when the node is missing and the language code is not 1.
        // Either the node existing or language code 1 forces the AEC branch.
        if(!hasAec && DeviceDefaultInfoManager.getInstance().getDefaultLanguage() != 1) {
            retval = audioEngine.setIntercomType(defaultIntercomType);
            return retval;
        } else {
            HikLog.e("aec_test","setIntercomType and setAECType start");
            //设置对讲算法
            retval = audioEngine.setIntercomType(aecIntercomType);
            // setAECType runs only after setIntercomType returns 0, and any nonzero result from
            // either call is folded to -1.
            if (retval == 0) {
                //设置AEC字段
                retval = audioEngine.setAECType(1);
                if (retval != 0) {
                    retval = -1;
                }
            } else {
                retval = -1;
            }
            HikLog.e("aec_test","setIntercomType and setAECType end  retval:"+retval);
            if(retval < 0){
                return retval;
            }
        }
        // The frequency parameters and setAecConfig apply only for language code 1. With the node
        // present and another language, the method returns 0 after AEC type setup.
        if(DeviceDefaultInfoManager.getInstance().getDefaultLanguage() == 1){
            AudioEngineParam audioEngineParam = new AudioEngineParam();
            audioEngineParam.D_LFREQ = 1;
            audioEngineParam.D_HFREQ = 20;
            audioEngineParam.P_LFREQ = 1;
            audioEngineParam.P_HFREQ = 1;
            audioEngineParam.S_LFREQ = 1;
            audioEngineParam.S_HFREQ = 128;
            HikLog.e("aec_test","setAecParam start "
                    + " D_LFREQ=" +  audioEngineParam.D_LFREQ
                    + "    D_HFREQ=" + audioEngineParam.D_HFREQ
                    + "    P_LFREQ=" + audioEngineParam.P_LFREQ
                    + "    P_HFREQ=" + audioEngineParam.P_HFREQ
                    + "    S_LFREQ=" + audioEngineParam.S_LFREQ
                    + "    S_HFREQ=" + audioEngineParam.S_HFREQ);
            retval = audioEngine.setAecParam(audioEngineParam);
            HikLog.e("aec_test","setAecParam end  retval:"+retval);

            // Only a negative setAecParam result stops here. The final result is setAecConfig's
            // return, and startAudioEngine treats any nonzero value as failure.
            if(retval < 0){
                return retval;
            }
            HikLog.e("aec_test","setAecConfig start");
            retval = audioEngine.setAecConfig(1,1,1, 1, 0);
            HikLog.e("aec_test","setAecConfig end "+"retval:"+retval);
            HikLog.e("setDuplexMode:"+retval);
        }
        return retval;
    }

    private void getAecParam(){
        // Reads AEC config keys 1 to 6 and only logs them. It dereferences audioEngine directly;
        // its one caller runs it only after startRecord has succeeded.
        int aecSwitch = audioEngine.getAecConfig(1);
        int aecLevel = audioEngine.getAecConfig(2);
        int anrSwitch = audioEngine.getAecConfig(3);
        int anrLevel = audioEngine.getAecConfig(4);
        int refLen = audioEngine.getAecConfig(5);
        int aecVersion = audioEngine.getAecConfig(6);

        HikLog.e("AecSwitch:" + aecSwitch
                +"   AecLevel:" + aecLevel
                +"   AnrSwitch:" + anrSwitch
                +"   AnrLevel:" + anrLevel
                +"   refLen:" + refLen
                +"   AECVersion:" + aecVersion);
    }

}
