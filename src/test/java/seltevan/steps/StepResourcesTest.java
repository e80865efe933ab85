package seltevan.steps;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.j3d.comm.betty.browser.TeeBeeTwoDeviceDescriptor;
import com.j3d.generics.utils.logger.NullLogger;

import seltevan.SelteVanSetupData;

/**
 * Every step of the setup and metadata wizards reads its header, text, task and icon from
 * seltevan/strings.properties; a missing key or icon file breaks the wizard page.
 */
class StepResourcesTest {

    @Test
    void everyStepHasItsTextsAndIcon() throws Exception {
        SelteVanSetupData data = new SelteVanSetupData(new TeeBeeTwoDeviceDescriptor("127.0.0.1"), new NullLogger());
        try {
            List<SelteVanStepPanel> steps = List.of(new WelcomeStep(data), new ConnectionStep(data),
                    new SetupCheckStep(data), new SetupDownloadStep(data), new LensSelectStep(data),
                    new FarDistanceStep(data), new FarForegroundStep(data), new NearAtWideStep(data),
                    new OtherDistancesStep(data), new ExpertDepthStep(data), new ApplySetupStep(data),
                    new FinishedStep(data), new AbortStep(data));
            for (SelteVanStepPanel step : steps) {
                assertFalse(step.getInfoHeader().isEmpty(), step.getStepName());
                assertFalse(step.getInfoText().isEmpty(), step.getStepName());
                assertFalse(step.getStepTask().isEmpty(), step.getStepName());
                assertNotNull(step.getStepImage(), step.getStepName());
            }
        } finally {
            data.quit();
        }
    }
}
