/*
 * Converts decoded YUV 4:2:0 frames between buffer layouts, using color-format codes grouped into
 * two layout lists. cropFrame cuts the crop rectangle out of a strided, padded frame and writes a
 * tight Y, V, U planar frame. fitFrameToSize takes a planar frame with U before V and may cut a
 * centered area out of it. It then writes V, U interleaved or V-then-U planar chroma, depending on
 * the format's code. Both flip the target so it reads from position 0.
 */
package com.lorlator.mobile.video.codec;

import android.media.MediaFormat;

import com.lorlator.mobile.util.Logger;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;

public final class YuvFrameConverter
{
  /**
   * Union of the two layout lists below; a code in neither list reaches the unhandled branches.
   */
  public static final ArrayList supportedColorFormats = new ArrayList();
  /**
   * Codes handled as one interleaved chroma plane.
   */
  private static final ArrayList semiPlanarFormats = new ArrayList();
  /**
   * Codes handled as separate U and V planes.
   */
  private static final ArrayList planarFormats = new ArrayList();

  static
  {
    supportedColorFormats.add(Integer.valueOf(2130706688));
    supportedColorFormats.add(Integer.valueOf(2141391872));
    supportedColorFormats.add(Integer.valueOf(21));
    supportedColorFormats.add(Integer.valueOf(19));
    supportedColorFormats.add(Integer.valueOf(39));
    supportedColorFormats.add(Integer.valueOf(20));
    semiPlanarFormats.add(Integer.valueOf(2130706688));
    semiPlanarFormats.add(Integer.valueOf(2141391872));
    semiPlanarFormats.add(Integer.valueOf(21));
    semiPlanarFormats.add(Integer.valueOf(39));
    planarFormats.add(Integer.valueOf(19));
    planarFormats.add(Integer.valueOf(20));
  }

  public static void cropFrame(MediaFormat format, ByteBuffer source, ByteBuffer target)
  {
    int cropLeft = format.getInteger("crop-left");
    int cropRight = format.getInteger("crop-right");
    int cropTop = format.getInteger("crop-top");
    int cropBottom = format.getInteger("crop-bottom");
    int stride = format.getInteger("stride");
    int sliceHeight = format.getInteger("slice-height");
    // crop-right and crop-bottom are inclusive, hence the +1: left 0 and right 639 give width 640.
    int cropWidth = cropRight - cropLeft + 1;
    int cropHeight = cropBottom - cropTop + 1;
    int colorFormat = format.getInteger("color-format");
    // Each source row is stride bytes long, including padding beyond the crop.
    byte[] line = new byte[stride];
    byte[] croppedLine = new byte[cropWidth];
    ((Buffer) source).position(source.position() + stride * cropTop);
    // Each pass reads one full stride-wide row and keeps cropWidth bytes from cropLeft. Afterwards
    // the source skips the rows below the crop up to sliceHeight, landing at the chroma start;
    // sliceHeight 736 with cropBottom 719 skips 16 rows.
    for (int row = 0; row < cropHeight; row++)
    {
      source.get(line);
      System.arraycopy(line, cropLeft, croppedLine, 0, cropWidth);
      target.put(croppedLine);
    }
    ((Buffer) source).position(source.position() + (sliceHeight - cropBottom - 1) * stride);
    // Each chroma plane is a quarter of the cropped luma area, e.g. 76800 bytes for 640x480.
    byte[] uPlane = new byte[cropWidth * cropHeight / 4];
    byte[] vPlane = new byte[cropWidth * cropHeight / 4];
    int uIndex = 0;
    int vIndex = 0;
    if (semiPlanarFormats.contains(Integer.valueOf(colorFormat)))
    {
      // split the interleaved chroma rows into separate planes
      int position = source.position();
      ((Buffer) source).position(cropTop * stride / 2 + position);
      for (int row = 0; row < cropHeight / 2; row++)
      {
        source.get(line);
        // Parity comes from the absolute column, so even bytes go to U and odd bytes to V.
        for (int column = cropLeft; column <= cropRight; column++)
          if (column % 2 == 0)
          {
            uPlane[uIndex] = line[column];
            uIndex++;
          }
          else
          {
            vPlane[vIndex] = line[column];
            vIndex++;
          }
      }
    }
    else if (planarFormats.contains(Integer.valueOf(colorFormat)))
    {
      // copy the cropped rows of the separate U and V planes
      int chromaStride = stride / 2;
      byte[] chromaLine = new byte[chromaStride];
      int uStart = source.position();
      // The V plane starts after sliceHeight/2 rows of U, each stride/2 bytes long.
      int vStart = uStart + chromaStride * (sliceHeight / 2);
      ((Buffer) source).position(uStart + cropTop / 2 * chromaStride);
      for (int row = 0; row < cropHeight / 2; row++)
      {
        source.get(chromaLine);
        System.arraycopy(chromaLine, cropLeft / 2, uPlane, row * (cropWidth / 2), cropWidth / 2);
      }
      ((Buffer) source).position(vStart + cropTop / 2 * chromaStride);
      for (int row = 0; row < cropHeight / 2; row++)
      {
        source.get(chromaLine);
        System.arraycopy(chromaLine, cropLeft / 2, vPlane, row * (cropWidth / 2), cropWidth / 2);
      }
    }
    else if (!planarFormats.contains(Integer.valueOf(colorFormat)))
    {
      Logger.error("yy-videodecoder", "unhandled color format " + colorFormat);
      // Both planes are filled with unsigned 128, the mid chroma value, so the frame keeps its
      // full size and shows gray.
      Arrays.fill(uPlane, (byte) -128);
      Arrays.fill(vPlane, (byte) -128);
    }
    // V is written before U, giving a Y, V, U planar layout.
    target.put(vPlane);
    target.put(uPlane);
    ((Buffer) target).flip();
  }

  public static void fitFrameToSize(MediaFormat format, ByteBuffer source, ByteBuffer target, int width, int height)
  {
    // width and height give the source size; the format's width and height give the output size.
    int formatWidth = format.getInteger("width");
    int formatHeight = format.getInteger("height");
    int colorFormat = format.getInteger("color-format");
    if ((width == formatWidth) && (height == formatHeight))
    {
      ((Buffer) source).limit(width * height);
      ((Buffer) source).position(0);
      // put(ByteBuffer) copies every remaining byte, so the limits bound each copy to one plane.
      target.put(source);
      ((Buffer) source).position(width * height);
      ((Buffer) source).limit(width * height * 3 / 2);
      if (semiPlanarFormats.contains(Integer.valueOf(colorFormat)))
      {
        // interleave the planar chroma, V first
        byte[] chroma = new byte[width * height / 2];
        byte[] interleaved = new byte[width * height / 2];
        source.get(chroma);
        // In a 4x2 frame the chroma holds U0 U1 V0 V1. vIndex starts at 2, and two passes write V0
        // U0 V1 U1.
        int vIndex = width * height / 4;
        int remaining = vIndex - 1;
        int outIndex = 0;
        int uIndex = 0;
        while (remaining >= 0)
        {
          int next = outIndex + 1;
          interleaved[outIndex] = chroma[vIndex];
          outIndex = next + 1;
          interleaved[next] = chroma[uIndex];
          remaining--;
          uIndex++;
          vIndex++;
        }
        target.put(interleaved);
      }
      else if (planarFormats.contains(Integer.valueOf(colorFormat)))
      {
        // swap the U and V planes
        byte[] uPlane = new byte[width * height / 4];
        source.get(uPlane);
        target.put(source);
        target.put(uPlane);
      }
      else
      {
        Logger.error("yy-videoencoder", "unhandled color format " + colorFormat);
      }
      ((Buffer) target).flip();
    }
    else
    {
      // cut a centered formatWidth x formatHeight area out of the frame
      int offsetY = (height - formatHeight) / 4 * 2;
      // Halving the difference centers the cut, and rounding down to an even value keeps it on the
      // 2x2 chroma grid: height 480 cut to 360 gives offsetY 60.
      int offsetX = (width - formatWidth) / 4 * 2;
      byte[] luma = new byte[width * height];
      ((Buffer) source).position(0);
      // Reading the whole luma plane leaves the source at the chroma start for the reads below.
      source.get(luma);
      byte[] line = new byte[formatWidth];
      for (int row = 0; row < formatHeight; row++)
      {
        System.arraycopy(luma, (offsetY + row) * width + offsetX, line, 0, formatWidth);
        target.put(line);
      }
      if (semiPlanarFormats.contains(Integer.valueOf(colorFormat)))
      {
        byte[] chroma = new byte[width * height / 2];
        byte[] interleaved = new byte[formatWidth * formatHeight / 2];
        source.get(chroma);
        int outIndex = 0;
        for (int row = 0; row < formatHeight / 2; row++)
        {
          // Row r of the cut starts at row offsetY/2 + r of the width/2-wide U plane. V sits at
          // the same spot one quarter-frame further on.
          int uIndex = (offsetY / 2 + row) * width / 2 + offsetX / 2;
          int vIndex = uIndex + width * height / 4;
          int column = 0;
          while (column < formatWidth / 2)
          {
            int next = outIndex + 1;
            interleaved[outIndex] = chroma[vIndex];
            interleaved[next] = chroma[uIndex];
            column++;
            uIndex++;
            outIndex = next + 1;
            vIndex++;
          }
        }
        target.put(interleaved);
      }
      else if (planarFormats.contains(Integer.valueOf(colorFormat)))
      {
        byte[] plane = new byte[width * height / 4];
        byte[] croppedPlane = new byte[formatWidth * formatHeight / 4];
        source.get(plane);
        for (int row = 0; row < formatHeight / 2; row++)
          System.arraycopy(plane, (offsetY / 2 + row) * width / 2 + offsetX / 2, croppedPlane, row * formatWidth / 2, formatWidth / 2);
        ((Buffer) target).position(formatWidth * formatHeight * 5 / 4);
        // The first plane read (U) lands at 5/4 of the output luma size, after where V goes.
        target.put(croppedPlane);
        source.get(plane);
        for (int row = 0; row < formatHeight / 2; row++)
          System.arraycopy(plane, (offsetY / 2 + row) * width / 2 + offsetX / 2, croppedPlane, row * formatWidth / 2, formatWidth / 2);
        ((Buffer) target).position(formatWidth * formatHeight);
        // V goes right after luma. The position is then set to the frame end so flip keeps all
        // three planes rather than stopping after V.
        target.put(croppedPlane);
        ((Buffer) target).position(formatWidth * formatHeight * 3 / 2);
      }
      else
      {
        Logger.error("yy-videoencoder", "unhandled color format " + colorFormat);
      }
      ((Buffer) target).flip();
    }
  }
}
