/*
 * Loads an image stored as a palette file and an image data file by writing a complete PNG byte
 * stream and handing it to Image.createImage. loadImage appends ".p" to the path for the palette
 * file and ".i" for the data file. It creates a new loader on each call, so the fields that
 * readHeader fills are used only by the decodeImage call that follows. If the palette file's first
 * byte cannot be read, the data file is loaded directly as an image. An IOException makes the
 * loaders return null.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class PngLoader
{
    private static byte[] PNG_SIGNATURE = new byte[]{
	-119, 80, 78, 71, 13, 10, 26, 10
    };
    private static byte[] IHDR_TYPE = new byte[]{
	0, 0, 0, 13, 73, 72, 68, 82
    };
    /**
     * Each holds four raw bytes that are copied into the header unchanged, so the data file must
     * store them big-endian, as PNG expects.
     */
    private byte[] width;
    private byte[] height;
    private byte bitDepth;
    private int colorType;
    private int colorCount;
    private static byte[] IHDR_TAIL = new byte[]{
	3, 0, 0, 0
    };
    private int ihdrCrc;
    private int paletteSize;
    private byte[] plteType = new byte[]{
	80, 76, 84, 69
    };
    private byte[] palette;
    private int plteCrc;
    private boolean hasTransparency;
    private byte[] trnsChunk = new byte[]{
	0, 0, 0, 1, 116, 82, 78, 83, 0, 64, -26, -40, 102
    };
    private int idatSize;
    private byte[] idatType = new byte[]{
	73, 68, 65, 84
    };
    private byte[] idatData;
    private int idatCrc;
    private static byte[] IEND_CHUNK = new byte[]{
	0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126
    };


    protected static Image loadImage(String path)
    {
	try{
	    return new PngLoader().decodeImage(new StringBuffer().append(path).append(".p").toString(), new StringBuffer().append(path).append(".i").toString());

	}catch (IOException e){
	    // The failing path is printed only when Settings.debug is set; null is returned either
	    // way.
	    if (Settings.debug){
		System.out.println(new StringBuffer().append("error loading ").append(path).toString());
	    }
	}
	return null;
    }


    /**
     * Builds the same two file names as loadImage; linkId plays no part in the result.
     */
    protected static Image loadImageIndexed(String pngPath, int linkId)
    {
	try{
	    return new PngLoader().decodeImage(new StringBuffer().append(pngPath).append(".p").toString(),new StringBuffer().append(pngPath).append(".i").toString());

	}catch (IOException e){
	    if (Settings.debug){
		System.out.println(new StringBuffer().append("error loading ").append(pngPath).toString());
	    }
	}
	return null;
    }


    // Rebuilds an indexed PNG in memory from the split palette and image data files.
    private Image decodeImage(String palettePath, String dataPath)
	throws IOException
    {
	Image image;
	// readHeader fills every field used below, or sets colorType to -1 when the palette file has
	// no readable first byte.
	this.readHeader(palettePath, 0, dataPath);
	if (this.colorType == -1) {
	    // In the fallback case, dataPath is loaded as a ready image resource.
	    image = Image.createImage(dataPath);
	} else {
	    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
	    DataOutputStream dataStream = new DataOutputStream(outputStream);
	    dataStream.write(PNG_SIGNATURE);
	    dataStream.write(IHDR_TYPE);
	    dataStream.write(this.width);
	    dataStream.write(this.height);
	    dataStream.writeByte(this.bitDepth);
	    dataStream.write(IHDR_TAIL);
	    // The CRC input is 17 bytes: 4 for the chunk type, 4 for width, 4 for height, 1 for bit
	    // depth and 4 from IHDR_TAIL.
	    byte[] chunkBytes = new byte[17];
	    // The copy starts at offset 4 to skip the four bytes written ahead of the type, because a
	    // PNG CRC covers only the chunk type and data.
	    System.arraycopy(IHDR_TYPE, 4, chunkBytes, 0, 4);
	    System.arraycopy(this.width, 0, chunkBytes, 4, 4);
	    System.arraycopy(this.height, 0, chunkBytes, 8, 4);
	    chunkBytes[12] = this.bitDepth;
	    System.arraycopy(IHDR_TAIL, 0, chunkBytes, 13, 4);
	    this.ihdrCrc = Crc32.crc32(chunkBytes, 0, chunkBytes.length);
	    dataStream.writeInt(this.ihdrCrc);
	    // The chunk length is 3 bytes per colour, e.g. 16 colours give 48.
	    dataStream.writeInt(this.paletteSize);
	    dataStream.write(this.plteType);
	    dataStream.write(this.palette);
	    chunkBytes = new byte[this.palette.length + 4];
	    System.arraycopy(this.plteType, 0, chunkBytes, 0, 4);
	    System.arraycopy(this.palette, 0, chunkBytes, 4, this.palette.length);
	    this.plteCrc = Crc32.crc32(chunkBytes, 0, chunkBytes.length);
	    dataStream.writeInt(this.plteCrc);
	    // A fixed block with its own CRC already in it, written between PLTE and IDAT only when
	    // the data file's flag is set.
	    if (this.hasTransparency) {
		dataStream.write(this.trnsChunk);
	    }

	    // The IDAT length is the number of data bytes read, and its CRC again covers the type plus
	    // the data.
	    dataStream.writeInt(this.idatSize);
	    dataStream.write(this.idatType);
	    dataStream.write(this.idatData);
	    chunkBytes = new byte[this.idatData.length + 4];
	    System.arraycopy(this.idatType, 0, chunkBytes, 0, 4);
	    System.arraycopy(this.idatData, 0, chunkBytes, 4, this.idatData.length);
	    this.idatCrc = Crc32.crc32(chunkBytes, 0, chunkBytes.length);
	    dataStream.writeInt(this.idatCrc);
	    dataStream.write(IEND_CHUNK);
	    dataStream.flush();
	    chunkBytes = outputStream.toByteArray();
	    image = Image.createImage(chunkBytes, 0, chunkBytes.length);
	}
	return image;
    }


    private void readHeader(String palettePath, int offset, String dataPath)
	throws IOException
    {
	// Palette file layout: a signed byte stored in colorType, an unsigned colour count, the bit
	// depth, then count * 3 palette bytes.
	DataInputStream paletteStream = Util.openStream(palettePath);
	try{
	    this.colorType = paletteStream.readByte();
	}catch (Exception e){
	    // Any exception here, such as an empty file, closes the stream and switches decodeImage to
	    // its fallback.
	    this.colorType = -1;
	    try { paletteStream.close(); } catch (Exception closeError) {}
	    return;
	}

	this.colorCount = paletteStream.readUnsignedByte();
	this.bitDepth = paletteStream.readByte();
	this.paletteSize = this.colorCount * 3;
	paletteStream.skip(0);
	this.palette = new byte[this.paletteSize];
	paletteStream.readFully(this.palette);
	paletteStream.close();
	// Data file layout: 4 width bytes, 4 height bytes, a boolean transparency flag, then the IDAT
	// payload.
	DataInputStream imageDataStream = Util.openStream(dataPath);
	this.width = new byte[4];
	imageDataStream.readFully(this.width);
	this.height = new byte[4];
	imageDataStream.readFully(this.height);
	this.hasTransparency = imageDataStream.readBoolean();
	// Whatever available() reports after the flag is taken as the IDAT length and read in full.
	this.idatSize = imageDataStream.available();
	this.idatData = new byte[this.idatSize];
	imageDataStream.readFully(this.idatData);
	imageDataStream.close();
    }
}
