package com.zenratro.meter.entity;

/**
 * 刷新数据列表事件
 */
public class RefreshRecordListEvent {

    // 刷新数据列表事件无需任何数据
    public RefreshRecordListEvent() {
    }
}
