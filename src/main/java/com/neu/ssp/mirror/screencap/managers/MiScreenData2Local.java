/*
 * Local sink for encoded screen data that implements the transfer interface. writeData(byte[],
 * int, int) only logs, and the other overrides have empty bodies. The private helper appends raw
 * H.264 bytes to a file on external storage, opening it lazily on first use.
 */
package com.neu.ssp.mirror.screencap.managers;

import android.media.MediaCodec;
import android.os.Environment;
import android.util.Log;

import com.neu.ssp.mirror.screencap.interfaces.MiScreenDataTransInterface;
import com.neu.ssp.mirror.screencap.utils.MiLogUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

//数据本地接口
public class MiScreenData2Local implements MiScreenDataTransInterface {

    private static final String TAG = MiScreenData2Local.class.getName();
    /**
     * Opened on first use and kept open for later writes; no method here closes it.
     */
    private RandomAccessFile mH264DataFile = null;

    //将h264数据保存到本地文件
    private void saveH264DataToFile(byte[] byteChunk, int offset, int length) {
        MiLogUtil.d(TAG,"-----------------------------saveH264DataToFile");
        try {
            if (mH264DataFile == null) {
                // Target is mirror-record/videoTest_Client_new.264 under the external storage
                // root; parent directories and the file are created if absent.
                String path = Environment.getExternalStorageDirectory().getPath()+File.separator+"mirror-record";
                File fil = new File(path+"/videoTest_Client_new.264");
                if(!fil.getParentFile().exists()){
                    fil.getParentFile().mkdirs();
                }

                if(!fil.exists()){
                    fil.createNewFile();
                }

                try {
                    // Mode rw does not truncate and starts at offset 0, so a new instance
                    // overwrites an earlier recording from its start while writes through one
                    // handle follow each other.
                    mH264DataFile = new RandomAccessFile(fil, "rw");
                } catch (FileNotFoundException e) {
                    MiLogUtil.d(TAG, e.getMessage());
                }
            }
            mH264DataFile.write(byteChunk, offset, length);

        } catch (FileNotFoundException e) {

            // I/O errors are printed and swallowed, so a failed write drops that chunk without
            // telling the caller.
            e.printStackTrace();

        } catch (IOException e) {

            e.printStackTrace();

        }

    }

    @Override
    public void writeData(byte[] byteChunk, int offset, int length) {
        Log.e(TAG, "-----------------------------writeData");

    }

    @Override
    public void writeData(byte[] byteChunk) {

    }

    @Override
    public void writeData(ByteBuffer data) {

    }

    @Override
    public void writeDataWithCodecInfo(ByteBuffer data, MediaCodec.BufferInfo bufferInfo) {

    }

    @Override
    public void writeData(byte[] byteChunk, int id, int frameId, int divId, int count) {

    }

    @Override
    public void writeData(byte[] byteChunk, int id, int frameId, int divId, int count, int frameLen) {

    }

    @Override
    public void writeDataWithCodecInfo(ByteBuffer data, int len) {

    }
}
