/*
 * Calls the abstract onStep again and again on one worker thread, sleeping timeOut milliseconds
 * after each step; a resume during that sleep interrupts it and brings another step, while a sleep
 * that ends undisturbed finishes the loop. When stopped, resume starts the loop on the executor or
 * on a new thread; when running, it wakes the current one. destroy marks the runnable stopped and
 * lets its thread go, and the stopped, interruptible and runThread fields are shared by all of
 * these calls.
 */
package com.rendara.sdk.base.tools;

import android.util.Log;

import java.util.concurrent.ExecutorService;

/**
 * 步进循环状态机
 */
public abstract class VStepRunnable implements Runnable{
    private ExecutorService executor;
    /**
     * The only thread allowed to loop; run and sleepOneStep compare against it so that a thread
     * let go by destroy, or replaced by a newer resume, exits.
     */
    private Thread runThread;
    private boolean stopped;
    private boolean interruptible;
    /**
     * 每步之间的等待时间，等待期间未被唤醒则结束循环
     */
    private long timeOut;
    /**
     * 强制中断周期（超时周期内不能resume）
     */
    private long forceInterruptPeriod;
    private long stepStartTime;
    private String tag;
    /**
     * True only between an executor submit and the start of run, telling run to adopt the pool
     * thread as runThread.
     */
    private boolean submitted;

    public VStepRunnable(String tag){
    	this.stopped = true;
    	this.interruptible = true;
        this.timeOut = 10000;
        forceInterruptPeriod = timeOut/2;
        submitted = false;
        this.tag = "VStepRunnable_"+tag;
    }
    @Override
    public final void run() {
        if(submitted){
            submitted = false;
            runThread = Thread.currentThread();
        }
        // 只有当前持有的线程才执行循环
        if(!Thread.currentThread().equals(runThread)){
            return;
        }
        Log.println(Log.VERBOSE, tag, "runnable is start...");
        try {
            while (!stopped) {
                resetStepTime();
                onStep();
                if(sleepOneStep())
                    break;
            }
        } catch (Exception e) {
            Log.println(Log.ERROR, tag, "runnable is Exception "+e.getMessage()+ "\n"+Log.getStackTraceString(e));
        }
        Log.println(Log.VERBOSE, tag, "runnable is end...");
        // A thread that a destroy let go leaves the state to the run that holds it now.
        if(Thread.currentThread().equals(runThread)){
            stopped = true;
        }
    }

    public abstract void onStep();

    public void resetStepTime(){
        stepStartTime = System.currentTimeMillis();
    }

    public void setExecutor(ExecutorService executor){
        this.executor = executor;
    }

    public void setTimeOut(long timeOut){
        this.timeOut = timeOut>0?timeOut:10000;
    }

    public void setforceInterruptPeriod(long forceInterruptPeriod){
        this.forceInterruptPeriod = forceInterruptPeriod>0?forceInterruptPeriod:5000;
    }

    public void resume(){
        if(stopped){
            synchronized (tag) {
                if(stopped) {
                	stopped = false;
                	interruptible = false;
                    if(executor==null || executor.isShutdown()){
                        submitted = false;
                        runThread = new Thread(this, tag);
                        runThread.start();
                    }else {
                    	try {
                    		submitted = true;
                    		executor.submit(this);
						} catch (Exception e) {
							submitted = false;
							runThread = new Thread(this, tag);
							runThread.start();
						}
                    }
                }
            }
        }else if(runThread != null && (interruptible || (System.currentTimeMillis()-stepStartTime)>forceInterruptPeriod)){
            runThread.interrupt();
        }
    }

    public Thread getExcutorThread(){
        if(stopped){
            return null;
        }
        return runThread;
    }

    /**
     * 返回true表示整个等待时间内未被唤醒，循环结束
     */
    private boolean sleepOneStep(){
        // Returning true here ends the loop: it is stopped, or a newer run holds the runnable.
        if(stopped || !Thread.currentThread().equals(runThread)){
            return true;
        }
        try {
            interruptible = true;
            Thread.sleep(timeOut);
        } catch (Exception e) {
            // An interrupted sleep means resume asked for another step, so the loop goes on; a
            // full sleep falls through and ends it.
            return false;
        }finally {
            interruptible = false;
        }

        return true;
    }

    public void destroy(){
        stopped = true;
        if(runThread != null){
            runThread.interrupt();
            runThread = null;
        }
    }

}
