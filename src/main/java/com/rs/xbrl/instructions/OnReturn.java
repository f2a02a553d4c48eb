/*
 * Pairs an ExcelSheetPoint with an optional callback that executeCallbacks runs. When the callback
 * is null, executeCallbacks does nothing and returns normally.
 */
package com.rs.xbrl.instructions;

import com.ihr.xbrl.tools.excel.ExcelSheetPoint;

import java.util.concurrent.Callable;

public class OnReturn
{
    private ExcelSheetPoint sp;
    private Callable<Void> callBack;

    public OnReturn(ExcelSheetPoint p)
    {
        sp = p;
        callBack = null;
    }

    public OnReturn(ExcelSheetPoint p, Callable<Void> c)
    {
        sp = p;
        callBack = c;

    }
    public ExcelSheetPoint getPoint(){
        return sp;
    }

    /**
     * Exceptions thrown by the callback propagate unchanged to the caller.
     */
    public void executeCallbacks() throws Exception {
        if(callBack!=null){
            callBack.call();
        }
    }
}
