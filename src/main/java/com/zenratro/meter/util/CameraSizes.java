/*
 * Picks a camera output size for a target view. chooseSize compares the target's width/height with
 * each choice's height/width, which treats choices as landscape and the target as portrait. It
 * falls back to findNearestSize when no ratio matches exactly.
 */
package com.zenratro.meter.util;

import android.util.Size;

import java.util.ArrayList;
import java.util.List;

public class CameraSizes {
    /**
     * 计算与需要尺寸最接近的相机尺寸
     *
     * @param choices 可用的尺寸数组
     * @param width   需要的宽
     * @param height  需要的高
     * @return
     */
    protected static Size findNearestSize(Size[] choices, int width, int height) {
        //首先从可用的尺寸中进行比较，找出存在的尺寸
        for (Size size : choices) {
            // Width and height are swapped, so a 1080x1920 target matches a 1920x1080 choice.
            if (size.getWidth() == height && size.getHeight() == width) {
                return size;
            }
        }
        //根据宽高比例，从可用尺寸中选出最接近的尺寸
        float ratio = (float) height / width; // 目标尺寸的比例
        float min = Float.MAX_VALUE;
        Size result = null;

        for (Size size : choices) {
            // For a 1080x1920 target the ratio is 1.778 and a 1920x1080 choice scores 0; an empty
            // choices array returns null.
            float curRatio = Math.abs(ratio - (float) size.getWidth() / size.getHeight());
            if (curRatio < min) {
                min = curRatio;
                result = size;
            }
        }
        return result;
    }

    /**
     * 选择一个比需要控件大一点的摄像头尺寸
     *
     * @param choices     相机支持的尺寸范围
     * @param width       需要的宽
     * @param height      需要的高
     * @param minimumSize 最小尺寸
     * @return
     */
    public static Size chooseSize(Size[] choices, int width, int height, int minimumSize) {
        //查询比需要尺寸大一些，而且宽高比与预期一致的尺寸
        Size result = null;
        float ratio = (float) width / height;
        List<Size> sameRatioSizes = new ArrayList<>();

        //选出宽高比与预期一致的尺寸
        for (Size size : choices) {
            float curRatio = (float) size.getHeight() / size.getWidth();
            // Exact float equality: 1080/1920 gives 0.5625, which matches a 1920x1080 choice but
            // not one a few pixels off.
            if (ratio == curRatio) {
                sameRatioSizes.add(size);
            }
        }
        if (sameRatioSizes.size() != 0) {
            // Scans from the end and keeps the last same-ratio size whose width reaches
            // minimumSize; if none does, the final same-ratio size is used.
            for (int i = sameRatioSizes.size() - 1; i >= 0; i--) {
                if (sameRatioSizes.get(i).getWidth() >= minimumSize) {
                    result = sameRatioSizes.get(i);
                    break;
                }
            }
            if (result == null) {
                result = sameRatioSizes.get(sameRatioSizes.size() - 1);
            }
        } else {
            result = findNearestSize(choices, width, height);
        }
        return result;
    }

}
