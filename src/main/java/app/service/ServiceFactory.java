/*
 * Abstract factory, also a listener by inheritance, whose subclasses build a RemoteClient from a
 * context, a looper, extras and the listeners passed in.
 */
package app.service;

import app.tasks.AudioRouteListener;

import android.content.Context;
import android.os.Looper;

import g2.ConnectionListener;
import g2.FailureListener;
import g2.RemoteClient;

import app.util.TeamTalkServiceListener;

public abstract class ServiceFactory extends TeamTalkServiceListener {
    public abstract RemoteClient createClient(Context context, Looper looper, AudioRouteListener audioRouteListener, Object serviceExtras, ConnectionListener serviceCallbacks, FailureListener failureListener);
}
