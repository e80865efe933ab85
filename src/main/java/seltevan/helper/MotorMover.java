/*
 * Drives a set of motors to target positions on a background thread and reports progress as the
 * share of the total starting distance already covered. It switches each motor on and sets its
 * target, then polls the position models about every 111 ms until all motors sit on target or 5
 * seconds have passed.
 */
package seltevan.helper;

import com.j3d.model.Model;

import seltevan.SelteVanSetupData;

import java.util.List;

import javax.swing.SwingWorker;

public class MotorMover extends SwingWorker<Void,Void>
{
    private final SelteVanSetupData data;
    private final List<MotorTarget> targets;
    
    public MotorMover(SelteVanSetupData data, List<MotorTarget> targets)
    {
        this.data=data;
        this.targets=targets;
    }
    
    @Override
    protected Void doInBackground() throws Exception
    {
        int startdeviation=0;
        // A null list ends at once without any progress being reported.
        if (targets==null)
            return null;
        for(MotorTarget tgt:targets)
        {
            Model<Integer> model=data.getPositionModel(tgt.id);
            int tgtdeviation=model.getValue()-tgt.position;
            startdeviation+=Math.abs(tgtdeviation);
            data.getMotor(tgt.id).setActive(true);
            data.getMotor(tgt.id).setValue(tgt.position);
            System.err.println(tgt.id+": "+tgtdeviation);
        }
        long start=System.currentTimeMillis();
        long now=start;
        int deviation=startdeviation;
        // When every motor already sits on target, startdeviation is 0, so this call and the loop
        // are both skipped and no division by zero occurs.
        if (startdeviation>0)
            setProgress(100*(startdeviation-deviation)/startdeviation);
        while((now-start)<5000 && deviation>0)
        {
            deviation=0;
            for(MotorTarget tgt:targets)
            {
                Model<Integer> model=data.getPositionModel(tgt.id);
                if (model.getValue()!=tgt.position)
                    deviation+=Math.abs(model.getValue()-tgt.position);
            }
            // Clamping keeps progress at or above 0, since SwingWorker.setProgress rejects values
            // outside 0 to 100.
            if (deviation>startdeviation)
                deviation=startdeviation;
            // Starting offsets 30 and -10 give startdeviation 40; with 10 left, progress is
            // 100*30/40 = 75.
            setProgress(100*(startdeviation-deviation)/startdeviation);
            now=System.currentTimeMillis();
            Thread.sleep(111);
        }
        // Reported as 100 even when the 5-second limit ends the wait.
        setProgress(100);
        return null;
    }

}
