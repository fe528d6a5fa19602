/*
 * Carries charging terminal data as Gson reads it, covering starting, stopping and running values.
 * Every field is a string, so numbers and codes arrive unparsed. Pairs such as consNo and cons_no
 * are separate fields, each filled only from its own JSON key.
 */
package com.calterel.chargingpile.javabean;

import com.google.gson.annotations.Expose;

/**
 * Title:ChargeResult
 * Description:充电终端数据
 */
public class ChargeResult {
    @Expose
    public String startTime; // 开始充电时间
    @Expose
    public String endTime; // 结束充电时间
    @Expose
    public String amount; // 消费金额
    @Expose
    public String status; // 状态
    @Expose
    public String portNo; // 充电枪号
    @Expose
    public String consNo; // 用户编号
    @Expose
    public String serialNo; // 序列号
    @Expose
    public String price; // 电价
    @Expose
    public String errmsg; // 返回结果
    @Expose
    public String dl; // 当前电量
    @Expose
    public String endCode; //**>===>功能：停止充电终端数据1--业务原因结束，2--系统故障结束(就是自动结束)，3--电压异常，4--电流异常，5--过温（就是过热自动结束），6紧急停机
    @Expose
    public String retCode;//**>===>功能：启动充电返回码0--成功1--失败，3--三轮次失败
    @Expose
    public String recharge_serial_no;// 充电流水号
    @Expose
    public String errorCode;
    /**
     * Values use raw units: a maxI of "16000" is 16 A, and a maxAmount of "1500" is 15 kWh.
     */
    @Expose
    public String maxI;//最大电流	单位：0.001A
    @Expose
    public String maxMinutes;//最大充电时间	单位：1分钟
    @Expose
    public String maxAmount;//最大充电用电量	单位：0.01kWh

    @Expose
    public String cons_no;

    @Expose
    public String serial_no;

    @Expose
    public String rtu_id;


}
