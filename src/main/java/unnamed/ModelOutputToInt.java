/*
 * Maps a model output, which must be a float[], to the int that ModelProcessor.getFlatLength
 * returns for it.
 */
package unnamed;

import java.util.function.ToIntFunction;

import site.zallavo.smartcamera.model.ModelProcessor;

public final class ModelOutputToInt implements ToIntFunction {
    @Override
    public final int applyAsInt(Object objResult) {
        float[] result = (float[]) objResult;
        return ModelProcessor.getFlatLength(result);
    }
}
