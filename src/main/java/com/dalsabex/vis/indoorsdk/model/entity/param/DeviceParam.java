/*
 * Holds one indoor device's identity, room and building addressing, hospital numbering, SIP
 * registration and VOIP settings as a mutable bean. It has plain getters and setters and no
 * validation. The constructor fills most fields with fixed defaults, while the numbering fields
 * get theirs from field initialisers. The default room number depends on the language code that
 * DeviceDefaultInfoManager reports at construction time. toString renders the stored values for
 * logging.
 */
package com.dalsabex.vis.indoorsdk.model.entity.param;

import com.dalsabex.vis.indoorsdk.constant.DbDefaultConstant;
import com.dalsabex.vis.indoorsdk.model.manager.ability.DeviceDefaultInfoManager;

/**
 * DeviceParam
 *
 */

public class DeviceParam {
    private String mDeviceType;                     //设备型号
    private String mDeviceSerial;                   //设备序列号 SN
    private int mRoomType;                          //室内机的安装类型
    private int mRoomNo;                            //房间号
    private int roomIndexNo;                        //扩展位
    private String mDeviceLongNum;                  //呼叫编号 GJ
    /**
     * Stored independently of mDeviceLongNum: neither field's setter changes the other, and both
     * start as an empty string.
     */
    private String mOldDeviceLongNum;
    private String mDeviceName;                     //室内机设备名称
    private int mDeviceId;                          //屏编号
    private int mMonitorTime;                       //监听响铃时间
    private int mSdkPort;                           //SDK端口
    private String mSipName;                        //SIP名称
    private String mSipNum;                         //SIP编号
    private String mSipRegistName;                  //SIP注册用户名
    private String mSipRegistPwd;                   //SIP注册密码
    private String mSipAddress;                     //SIP服务器地址
    private int mSipPort;                           //SIP服务器端口
    private int mSipExp;                            //SIP Subscribe超时时间
    private String language;                        //语言
    private String voipPwd;                         //VOIP密码
    /**
     * floorNum, issueNum, buildNum, unitNum, the hospital fields and micPriority take their values
     * only from these initialisers, because the constructor never reassigns them. A fresh object
     * therefore reports 1 for each numbering field, 101 for bedNum and 0 for micPriority.
     */
    private int floorNum = 1;                       //室内机中关联的楼层号H

    private int deviceMode;                         //设备模式

    private int issueNum = 1;                       //区号C
    private int buildNum = 1;                       //栋号B
    private int unitNum = 1;                        //单元号U

    private int hospitalNum = 1;                    //院区
    private int inpatientRoomNum = 1;               //病房号
    private int inpatientWdNum = 1;                 //病区
    private int departmentNum = 1;                  //科室
    private int bedNum = 101;                       //床位

    /**
     * The constructor also sets voipEnable to 0, so the initialiser and the constructor agree.
     */
    private int voipEnable = 0;                     //是否启用Voip（电话拨打）
    private int micPriority = 0;                    //voip优先级
    public int getIssueNum() {
        return issueNum;
    }

    public int getBuildNum() {
        return buildNum;
    }

    public int getUnitNum() {
        return unitNum;
    }

    /**
     * The building address setters accept any int, including 0 or negative values, and store it as
     * given.
     */
    public void setIssueNum(int issueNum) {
        this.issueNum = issueNum;
    }

    public void setBuildNum(int buildNum) {
        this.buildNum = buildNum;
    }

    public void setUnitNum(int unitNum) {
        this.unitNum = unitNum;
    }

    public String getSipName() {
        return mSipName;
    }

    public String getSipNum() {
        return mSipNum;
    }

    /**
     * The Register accessors read and write the mSipRegist fields; the names differ, but each pair
     * maps one to one.
     */
    public String getSipRegisterName() {
        return mSipRegistName;
    }

    public String getSipRegisterPwd() {
        return mSipRegistPwd;
    }

    public String getSipAddress() {
        return mSipAddress;
    }

    public int getSipPort() {
        return mSipPort;
    }

    public int getSipExp() {
        return mSipExp;
    }

    public void setSipName(String sipName) {
        mSipName = sipName;
    }

    public void setSipNum(String sipNum) {
        mSipNum = sipNum;
    }

    public void setSipRegisterName(String sipRegistName) {
        mSipRegistName = sipRegistName;
    }

    public void setSipRegisterPwd(String sipRegistPwd) {
        mSipRegistPwd = sipRegistPwd;
    }

    public void setSipAddress(String sipAddress) {
        mSipAddress = sipAddress;
    }

    /**
     * mSipPort and mSipExp start at 0 from the constructor, and no port range is enforced.
     */
    public void setSipPort(int sipPort) {
        mSipPort = sipPort;
    }

    public void setSipExp(int sipExp) {
        this.mSipExp = sipExp;
    }

    /**
     * String fields start as an empty string rather than null, so getters return that until
     * something is set. Other fixed defaults are device id 255, monitor time 30 and SDK port 8000.
     * mRoomNo comes from defaultRoomNo, which calls DeviceDefaultInfoManager.getInstance(), so
     * that singleton must be obtainable whenever a DeviceParam is created.
     */
    public DeviceParam() {
        mDeviceType = "";
        mDeviceSerial = "";
        mRoomType = 0;
        mRoomNo = defaultRoomNo();
        roomIndexNo = 1;
        mDeviceLongNum = "";
        mOldDeviceLongNum = "";
        mDeviceName = "Embedded Net VIS";
        mDeviceId = 255;
        mMonitorTime = 30;
        mSdkPort = 8000;
        mSipName = "";
        mSipNum = "";
        mSipRegistName = "";
        mSipRegistPwd = "";
        voipPwd = "";
        mSipAddress = "";
        mSipPort = 0;
        mSipExp = 0;
        language = "";
        // deviceMode starts at DbDefaultConstant.DEFAULT_VALUE_MODE, whose value is defined
        // outside this class.
        deviceMode = DbDefaultConstant.DEFAULT_VALUE_MODE;
        voipEnable = 0;

    }

    public String getDeviceType() {
        return mDeviceType;
    }

    public void setDeviceType(String deviceType) {
        mDeviceType = deviceType;
    }

    public String getDeviceSerial() {
        return mDeviceSerial;
    }

    public void setDeviceSerial(String deviceSerial) {
        mDeviceSerial = deviceSerial;
    }

    public int getRoomType() {
        return mRoomType;
    }

    public void setRoomType(int roomType) {
        mRoomType = roomType;
    }

    public int getRoomNo() {
        return mRoomNo;
    }

    /**
     * Replaces the language-based default chosen in the constructor. Once stored, the value does
     * not follow later language changes.
     */
    public void setRoomNo(int roomNo) {
        mRoomNo = roomNo;
    }

    public int getRoomIndexNo() {
        return roomIndexNo;
    }

    public void setRoomIndexNo(int roomIndexNo) {
        this.roomIndexNo = roomIndexNo;
    }

    public String getDeviceLongNum() {
        return mDeviceLongNum;
    }

    public void setDeviceLongNum(String deviceLongNum) {
        mDeviceLongNum = deviceLongNum;
    }

    public String getOldDeviceLongNum() {
        return mOldDeviceLongNum;
    }

    public void setOldDeviceLongNum(String oldDeviceLongNum) {
        mOldDeviceLongNum = oldDeviceLongNum;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    public void setDeviceName(String deviceName) {
        mDeviceName = deviceName;
    }

    public int getDeviceId() {
        return mDeviceId;
    }

    public void setDeviceId(int deviceId) {
        mDeviceId = deviceId;
    }

    public int getMonitorTime() {
        return mMonitorTime;
    }

    public void setMonitorTime(int monitorTime) {
        mMonitorTime = monitorTime;
    }

    public int getSdkPort() {
        return mSdkPort;
    }

    public void setSdkPort(int sdkPort) {
        mSdkPort = sdkPort;
    }

    public String getLanguage() { return language; }

    /**
     * This String is separate from the numeric language code that defaultRoomNo reads from
     * DeviceDefaultInfoManager; setting it does not change mRoomNo.
     */
    public void setLanguage(String language) { this.language = language; }

    public int getDeviceMode() {
        return deviceMode;
    }

    public void setDeviceMode(int deviceMode) {
        this.deviceMode = deviceMode;
    }

    public int getFloorNum() {
        return floorNum;
    }

    public void setFloorNum(int floorNum) {
        this.floorNum = floorNum;
    }

    public String getVoipPwd() {
        return voipPwd;
    }

    public void setVoipPwd(String voipPwd) {
        this.voipPwd = voipPwd;
    }

    public int getVoipEnable() {
        return voipEnable;
    }

    /**
     * Stored as an int with no check, so values other than 0 and 1 are kept as given.
     */
    public void setVoipEnable(int voipEnable) {
        this.voipEnable = voipEnable;
    }

    public int getMicPriority() {
        return micPriority;
    }

    public void setMicPriority(int micPriority) {
        this.micPriority = micPriority;
    }

    public int getHospitalNum() {
        return hospitalNum;
    }

    public void setHospitalNum(int hospitalNum) {
        this.hospitalNum = hospitalNum;
    }

    public int getInpatientRoomNum() {
        return inpatientRoomNum;
    }

    public void setInpatientRoomNum(int inpatientRoomNum) {
        this.inpatientRoomNum = inpatientRoomNum;
    }

    public int getInpatientWdNum() {
        return inpatientWdNum;
    }

    public void setInpatientWdNum(int inpatientWdNum) {
        this.inpatientWdNum = inpatientWdNum;
    }

    public int getDepartmentNum() {
        return departmentNum;
    }

    public void setDepartmentNum(int departmentNum) {
        this.departmentNum = departmentNum;
    }

    public int getBedNum() {
        return bedNum;
    }

    /**
     * Any value is kept, replacing the initial 101.
     */
    public void setBedNum(int bedNum) {
        this.bedNum = bedNum;
    }

    @Override
    public String toString() {
        // Lists every field except voipEnable. String fields are quoted except voipPwd, and a
        // string set to null prints as null.
        return "DeviceParam{" +
                "mDeviceType='" + mDeviceType + '\'' +
                ", mDeviceSerial='" + mDeviceSerial + '\'' +
                ", mRoomType=" + mRoomType +
                ", mRoomNo=" + mRoomNo +
                ", roomIndexNo=" + roomIndexNo +
                ", mDeviceLongNum='" + mDeviceLongNum + '\'' +
                ", mOldDeviceLongNum='" + mOldDeviceLongNum + '\'' +
                ", mDeviceName='" + mDeviceName + '\'' +
                ", mDeviceId=" + mDeviceId +
                ", mMonitorTime=" + mMonitorTime +
                ", mSdkPort=" + mSdkPort +
                ", mSipName='" + mSipName + '\'' +
                ", mSipNum='" + mSipNum + '\'' +
                ", mSipRegistName='" + mSipRegistName + '\'' +
                ", mSipRegistPwd='" + mSipRegistPwd + '\'' +
                ", mSipAddress='" + mSipAddress + '\'' +
                ", mSipPort=" + mSipPort +
                ", mSipExp=" + mSipExp +
                ", language='" + language + '\'' +
                ", deviceMode=" + deviceMode +
                ", issueNum=" + issueNum +
                ", buildNum=" + buildNum +
                ", unitNum=" + unitNum +
                ", floorNum=" + floorNum +
                ", hospitalNum=" + hospitalNum +
                ", inpatientRoomNum=" + inpatientRoomNum +
                ", inpatientWdNum=" + inpatientWdNum +
                ", departmentNum=" + departmentNum +
                ", bedNum=" + bedNum +
                ", voipPwd=" + voipPwd +
                ", micPriority= " + micPriority +
                '}';
    }

    /**
     * Returns 1 when the default language code is 1, otherwise 101. The manager is queried on
     * every call, so calling this later can give a different value from the stored mRoomNo if the
     * language code has changed.
     */
    public int defaultRoomNo() {
        if (DeviceDefaultInfoManager.getInstance().getDefaultLanguage() == 1) {
            return 1;
        } else {
            return 101;
        }
    }
}
