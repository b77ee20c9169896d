/*
 * Reads and writes string values in the private "myAppsPref" preferences file, guarding each
 * access with one read/write lock. Reads take the shared lock and may overlap; writes take the
 * exclusive lock and commit synchronously. A key that is missing reads back as an empty string.
 * Only todayChat and token can be read through this class; forceOption and lastMessage are only
 * written here.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.locks.ReentrantReadWriteLock;

public class SettingsStore {
    public ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();
    public SharedPreferences prefs;

    public SettingsStore(Context context) {
        prefs = context.getSharedPreferences("myAppsPref", Context.MODE_PRIVATE);
    }

    public String getTodayChat(){
        ReentrantReadWriteLock.ReadLock readLock = rwLock.readLock();
        readLock.lock();
        String todayChat = prefs.getString("todayChat", "");
        readLock.unlock();
        return todayChat;
    }
    public void setTodayChat(String value){
        ReentrantReadWriteLock.WriteLock writeLock = rwLock.writeLock();
        writeLock.lock();
        // commit finishes writing before the write lock is released, so a read taken after this
        // call returns the new value.
        prefs.edit().putString("todayChat", value).commit();
        writeLock.unlock();
    }

    public void setForceOption(String forceOption) {
        ReentrantReadWriteLock.WriteLock writeLock = rwLock.writeLock();
        writeLock.lock();
        prefs.edit().putString("forceOption", forceOption).commit();
        writeLock.unlock();
    }

    public void setLastMessage(String lastMessage) {
        ReentrantReadWriteLock.WriteLock writeLock = rwLock.writeLock();
        writeLock.lock();
        prefs.edit().putString("lastMessage", lastMessage).commit();
        writeLock.unlock();
    }

    public String getToken(){
        ReentrantReadWriteLock.ReadLock readLock = rwLock.readLock();
        readLock.lock();
        String token = prefs.getString("token", "");
        readLock.unlock();
        return token;
    }

    public void setToken(String value){
        ReentrantReadWriteLock.WriteLock writeLock = rwLock.writeLock();
        writeLock.lock();
        prefs.edit().putString("token", value).commit();
        writeLock.unlock();
    }
}
