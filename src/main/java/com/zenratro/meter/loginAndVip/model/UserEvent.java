/*
 * Carries no data; LoginActivity posts one on the default EventBus right after saving a freshly
 * logged-in user, so the event itself is the whole message.
 */
package com.zenratro.meter.loginAndVip.model;

/**
 *
 * EventBus 事件类
 */
public class UserEvent {

    public UserEvent() {

    }
}
