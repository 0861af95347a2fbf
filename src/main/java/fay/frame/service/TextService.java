/*
 * Reads text files in two separate ways. The File constructor maps the whole file into memory, and
 * nextPage and prePage page forward and backward through it via loadDown and loadBack. Those share
 * the mapped position, headPosition, the read buffer and a charset that starts as GBK and switches
 * once to UTF8 on undecodable bytes. The path constructor instead detects the encoding with
 * getTxtCoding and opens a BufferedReader over a file or asset stream, which readText, readNext
 * and readPrev consume and close releases. The remaining methods detect garbled text, dump byte
 * ranges and rewrite files with DataOutputStream.writeUTF.
 */
package fay.frame.service;

import android.content.res.AssetManager;

import fay.frame.debug.Debug;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;

/** 
 * @ClassName: TextService
 * @Description: 流的读取
 */

public class TextService
{
	/**
	 * Set only by the path constructor; getTxtCoding and getInputStreamFormASSorCard take their
	 * path as an argument instead of reading this.
	 */
	String path = null;
	/* =========file顺序读取方法=here===================== */
	private MappedByteBuffer randomAccess = null;
	/**
	 * Decoding charset for the mapped-file reads, switched once to UTF8 by loadDown or loadBack
	 * when a read decodes with replacement characters.
	 */
	private String charSet = "GBK";
	private int randomAccessLen = 0;
	/**
	 * Becomes true at the UTF8 switch in loadDown, or on the first loadBack call; after that
	 * neither method changes charSet again.
	 */
	private boolean ifCheckCharSet = false;
	/**
	 * Two bytes per read, the width of one GBK double-byte character; four once the text is read
	 * as UTF8, the width of the longest UTF-8 character.
	 */
	private int bufLength = 2;
	/**
	 * Reallocated whenever bufLength changes, because loadDown and loadBack decode the whole array
	 * rather than a counted part of it.
	 */
	private byte[] buf = null;
	/**
	 * Byte offset where the current page starts; nextPage sets it from the mapped position and
	 * loadBack moves it backwards.
	 */
	private int headPosition = 0;
	/* 一页多少个字 */
	private int num = 30;
	/* 一页多少行 */
	private int colum = 2;
	/**
	 * Mapping the file read-only lets reads jump to any offset just by setting the buffer
	 * position.
	 */
	public TextService(File book)
	{
		final long totalLength = book.length();

		// 為整個文件創建一個映射內存 //
		try
		{
			randomAccess = new RandomAccessFile(book, "r") //
					.getChannel()
					.map(FileChannel.MapMode.READ_ONLY, 0, totalLength);
		} catch (FileNotFoundException e)
		{
			// On failure the error is only printed, and randomAccess stays null.
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		randomAccessLen = (int) totalLength;
		// For a 0- or 1-byte file this gives bufLength 0, since 0 / 2 and 1 / 2 are both 0 in
		// integer division.
		if (bufLength > totalLength)
		{
			bufLength = randomAccessLen / 2;
		}
		// 初始一次读取 bufLength 大小的字符数组
		buf = new byte[bufLength];
	}

	/**
	 * Reads backwards from headPosition, up to colum lines of num characters each. Each piece read
	 * is reversed as it is added, so reversing the whole prints the text in reading order.
	 */
	public void prePage()
	{
		StringBuilder line = new StringBuilder();
		StringBuilder lines = new StringBuilder();
		for (int i = 0; i < colum; i++)
		{
			// Each of colum rows collects at least num characters; a null from loadBack, at the
			// start of the file, ends the row early.
			while (line.length() < num)
			{
				String s = loadBack();
				if (s == null) break;
				line.append(new StringBuilder(s).reverse());
			}
			lines.append(line);
			// Removes only the first num characters, so overflow from the last read carries into
			// the next row.
			line.delete(0, num);
		}
		System.out.println(lines.reverse());
	}

	public String nextPage()
	{
		// Records where this page starts, so a later prePage reads backwards from here.
		headPosition = randomAccess.position();
		StringBuilder line = new StringBuilder();
		for (int i = 0; i < colum; i++)
		{
			while (line.length() < num)
			{
				String s = loadDown();
				if (s == null) break;
				line.append(s);
			}
			System.out.println(line);
			// As in prePage, only num characters are removed, so any extra characters from the
			// last read begin the next row.
			line.delete(0, num);
		}
		return null;
	}

	/**
	 * 向下加载
	 * 
	 * @return
	 */
	public String loadDown()
	{
		// A null at the end of the mapping ends the row loops in nextPage.
		if (!randomAccess.hasRemaining()) return null;
		// The final read is shortened to the bytes left, e.g. 1 byte left with bufLength 2 gives a
		// 1-byte buffer, which later reads keep.
		if (randomAccess.remaining() < bufLength)
		{
			// 微调最后一次
			bufLength = randomAccess.remaining();
			buf = new byte[bufLength];
		}
		randomAccess.get(buf, 0, bufLength);
		String result = null;

		try
		{
			result = new String(buf, charSet);
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}

		// A trailing U+FFFD means the read split a multibyte character. Stepping back over the
		// bytes the kept text does not use lets the next read start at that character's lead
		// byte; each read still moves on at least one byte.
		if (result.endsWith("\uFFFD")) // 中文猜测编码识别法 先用GBK读数据，再看看串尾有无“乱码”
		{
			result = result.substring(0, result.length() - 1);
			int kept = result.getBytes(Charset.forName(charSet)).length;
			// GBK example with bufLength 2: bytes 'a' plus a lone lead byte decode to "a" and a
			// replacement character; kept is 1, so the position moves back 2 - 1 = 1 byte, onto
			// that lead byte.
			randomAccess.position(randomAccess.position() - bufLength
					+ Math.min(bufLength, Math.max(1, kept)));
		}

		// A replacement character found elsewhere switches to UTF8, rewinds to 0 and re-reads, so
		// this and later reads decode as UTF8.
		if (!ifCheckCharSet && result.contains("\uFFFD"))
		{
			ifCheckCharSet = true;
			charSet = "UTF8";
			randomAccess.position(0);
			bufLength = 4;
			buf = new byte[bufLength];
			// The recursive call re-reads the first four bytes as UTF8; it cannot recurse again
			// because ifCheckCharSet is now true.
			return loadDown();
		}
		return result;
	}

	/**
	 * 向上加载
	 */
	public String loadBack()
	{
		// At offset 0 there is nothing before, so prePage's rows end.
		if (headPosition == 0) return null;
		// Shortens the read to the bytes before headPosition, e.g. headPosition 1 with bufLength 2
		// reads one byte.
		if (headPosition < bufLength)
		{
			// 微调最后一次
			bufLength = headPosition;
			buf = new byte[bufLength];
		}
		// Steps back first, then reads forward bufLength bytes, leaving the mapped position at the
		// old headPosition.
		headPosition = headPosition - bufLength;
		randomAccess.position(headPosition);
		randomAccess.get(buf, 0, bufLength);
		String result = null;
		// A second byte in 1..63 is taken as a single-byte character: only it is decoded, and
		// headPosition++ leaves the first byte to end the next backward read.
		if (buf.length > 1 && buf[1] > 0 && buf[1] < 64) // 第二个字节为单字节字符时只取该字节
		{
			// 首位GBK截取
			headPosition++;
			try
			{
				result = new String(buf, 1, 1,  charSet);
			} catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
		} else
		{
			try
			{
				result = new String(buf, charSet);
			} catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
		}
		if (result.endsWith("\uFFFD"))
		{
			result = result.substring(0, result.length() - 1);
		}
		// Only the first call checks, and it sets ifCheckCharSet whether or not it switches.
		if (!ifCheckCharSet)
		{
			ifCheckCharSet = true;
			if (result.contains("\uFFFD"))
			{
				charSet = "UTF8";
				randomAccess.position(0);
				// The loadDown result is not used here; the call only moves the mapped position
				// forward from 0.
				loadDown();
			}
		}
		return result;
	}

	/**
	 * 关闭读写流
	 */
	public void close()
	{
		// Each stream layer is closed and nulled separately, with failures only logged; once is is
		// null, readNext and readPrev return 0.
		if (is != null)
		{
			try
			{
				is.close();
			} catch (IOException e)
			{
				Debug.out(getClass().getName() + e);
			}
			is = null;
		}
		if (isr != null)
		{
			try
			{
				isr.close();
			} catch (IOException e)
			{
				Debug.out(getClass().getName() + e);
			}
			isr = null;
		}
		if (bur != null)
		{
			try
			{
				bur.close();
			} catch (IOException e)
			{
				Debug.out(getClass().getName() + e);
			}
			bur = null;
		}
	}
	/* =========file顺序读取方法 end=================== */
	InputStream is;
	InputStreamReader isr;
	BufferedReader bur;

	/**
	 * The encoding is sniffed by getTxtCoding, then the source is opened again for the reader. Any
	 * failure is logged and leaves the stream fields null.
	 */
	public TextService(String _path)
	{
		path = _path;
		try
		{
			/* 读取文件编码 */
			String code = getTxtCoding(path);
			is = getInputStreamFormASSorCard(path);
			isr = new InputStreamReader(is, code);
			bur = new BufferedReader(isr);
		} catch (Exception e)
		{
			Debug.out(getClass().getName() + e);
		}
	}

	/**
	 * 读取文本前 length 个字
	 */
	public String readText(int length)
	{
		String s = null;
		try
		{
			// One read call fills up to length chars; slots it leaves unfilled stay '\0' in the
			// returned string.
			char[] arr = new char[length];
			// 读取文本
			bur.read(arr);
			// Closes the streams once the reader reports not ready, so later readNext calls return
			// 0.
			if (!bur.ready()) close();
			s = new String(arr);
		} catch (Exception e)
		{
			Debug.out(getClass().getName() + e);
		}

		return s;
	}

	/**
	 * 读取下一个字
	 */
	public char readNext()
	{
		// 0 is returned when the streams are closed, when the reader is not ready and on failure.
		char c = 0;
		try
		{
			if (is != null)
			{
				if (!bur.ready())
					close();
				else
					c = (char) bur.read();
			}

		} catch (IOException e)
		{
			Debug.out(getClass().getName() + e);
		}
		return c;
	}

	/**
	 * 读取前一个字
	 */
	public char readPrev()
	{
		char c = 0;
		try
		{
			if (is != null)
			{
				if (!bur.ready())
					close();
				else
				{
					// 标记读取指针位置
					bur.mark(is.available() - 2);
					c = (char) bur.read();
				}
			}

		} catch (IOException e)
		{
			Debug.out(getClass().getName() + e);
		}
		return c;
	}

	/**
	 * desciption:获取assets或者sdcard里的文件
	 * 
	 * @param fileName
	 * @return
	 */
	public InputStream getInputStreamFormASSorCard(String fileName)
	{
		InputStream fis = null;
		// A name starting with sdcard is opened as a file path; any other is opened from the app's
		// assets through S.context, so S.init must have run. On failure the error is logged and
		// null is returned.
		if (fileName.startsWith("sdcard"))
		{
			try
			{
				fis = new FileInputStream(fileName);
			} catch (FileNotFoundException e)
			{
				Debug.out(getClass().getName() + "fileName.startsWith sdcard "+e);
			}
		} else
		{
			AssetManager assets = S.context.getResources().getAssets();
			try
			{
				fis = assets.open(fileName, AssetManager.ACCESS_BUFFER);
			} catch (IOException e)
			{
				Debug.out(getClass().getName() + "fileName.startsWith AssetManager "+e);
			}
		}
		return fis;
	}



	/**
	 * 获取txt文本的编码
	 * 
	 * @param fileName
	 * @return
	 * @throws Exception
	 * 
	 */
	public String getTxtCoding(String fileName) throws Exception
	{
		InputStream is = getInputStreamFormASSorCard(fileName);
		BufferedInputStream bin = new BufferedInputStream(is);
		// Packs the first two bytes high byte first, e.g. bytes 0xEF 0xBB give 0xEFBB.
		int p = (bin.read() << 8) + bin.read();
		String code = null;
		// 根据前两个字节判断编码
		switch (p)
		{
			// 0xEFBB starts the UTF-8 byte order mark; 0xFFFE and 0xFEFF are the little- and
			// big-endian UTF-16 marks.
			case 0xefbb:
				code = "UTF-8";
				break;
			case 0xfffe:
				code = "Unicode";
				break;
			case 0xfeff:
				code = "UTF-16BE";
				break;
			case 0x5c75:
				code = "ANSI|ASCII";
				break;
			default:
				// First two bytes within 0xB0A1..0xF7FE are taken as a GBK double-byte character.
				if (p >= 0xB0A1 && p <= 0xF7FE)
				{
					code = "GBK";
				} else
				{
					// Otherwise the first line is decoded as UTF8, and any replacement character
					// means the bytes are not valid UTF8, so GBK is chosen.
					InputStream checkIs = getInputStreamFormASSorCard(fileName);
					InputStreamReader checkReader = new InputStreamReader(checkIs, "UTF8");
					BufferedReader checkBr = new BufferedReader(checkReader);
					String line = checkBr.readLine();
					if (isMessyCode(line))
					{
						code = "GBK";
					} else
					{
						code = "UTF8";
					}
					checkIs.close();
					checkBr.close();
					return code;
				}
		}
		is.close();
		bin.close();
		return code;
	}

	public void printHexString(byte[] b)
	{
		for (int i = 0; i < b.length; i++)
		{
			// Masking with 0xFF maps a negative byte to 0..255, e.g. -1 gives ff.
			String hex = Integer.toHexString(b[i] & 0xFF);
			// Pads to two digits, e.g. 10 gives a, then 0a.
			if (hex.length() == 1)
			{
				hex = '0' + hex;
			}
		}
	}

	/**
	 * 将源文本以 DataOutputStream.writeUTF 的格式写入目标文件
	 */
	public void Txt2JavaUTF8(String srcTxt, String ordTxt) throws UnsupportedEncodingException, IOException
	{
		java.io.FileInputStream fis = new java.io.FileInputStream(srcTxt);
		DataInputStream dis = new DataInputStream(fis);

		java.io.FileOutputStream fos = new FileOutputStream(ordTxt);
		DataOutputStream dos = new DataOutputStream(fos);

		java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();

		byte[] buffer = new byte[1024];
		int len;
		// Buffers the whole source in memory, 1024 bytes per read, before decoding it as UTF8.
		while (true)
		{
			len = dis.read(buffer);
			if (len == -1) break;
			bos.write(buffer, 0, len);
		}
		// writeUTF stores a two-byte length and then modified UTF-8, so the encoded text must fit
		// in 65535 bytes or UTFDataFormatException is thrown.
		dos.writeUTF(new String(bos.toByteArray(), "UTF8"));
		bos.close();// 释放资源
		// Closing dos also closes the FileOutputStream it wraps.
		dos.close();
	}

	/**
	 * 读取源文件后，用 DataOutputStream.writeUTF 将一段固定的测试文本写回该文件
	 */
	public void Txt2JavaUTF8(String srcTxt) throws UnsupportedEncodingException, IOException
	{
		java.io.FileInputStream fis = new java.io.FileInputStream(srcTxt);
		DataInputStream dis = new DataInputStream(fis);

		java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();

		byte[] buffer = new byte[1024];
		int len;
		while (true)
		{
			len = dis.read(buffer);
			if (len == -1) break;
			bos.write(buffer, 0, len);
		}

		String utfString = new String(("读取标准的JavaUTF8格式.即用DataOutPutStream.writeUTF写入的UTF8格式."
				+ "读取标准的JavaUTF8格式.即用DataOutPutStream.writeUTF写入的UTF8格式."
				+ "读取标准的JavaUTF8格式.即用DataOutPutStream.writeUTF写入的UTF8格式." + "读取标准的JavaUTF8格式.即用DataOutPutStream.writeUTF写入的UTF8格式."
				+ "读取标准的JavaUTF8格式.即用DataOutPutStream.writeUTF写入的UTF8格式." + "读取标准的JavaUTF8格式.即用DataOutPutStream.writeUTF写入的UTF8格式."
				+ "读取标准的JavaUTF8格式.即用DataOutPutStream.writeUTF写入的UTF8格式." + "读取标准的JavaUTF8格式.即用DataOutPutStream.writeUTF写入的UTF8格式."
				+ "读取标准的JavaUTF8格式.即用DataOutPutStream.writeUTF写入的UTF8格式." + "读取标准的JavaUTF8格式.即用DataOutPutStream.writeUTF写入的UTF8格式."
				+ "读取标准的JavaUTF8格式.即用DataOutPutStream.writeUTF写入的UTF8格式." + "读取标准的JavaUTF8格式.即用DataOutPutStream.writeUTF写入的UTF8格式."
				+ "读取标准的JavaUTF8格式.即用DataOutPutStream.writeUTF写入的UTF8格式." + "读取标准的JavaUTF8格式.即用DataOutPutStream.writeUTF写入的UTF8格式."
				+ "读取标准的JavaUTF8格式.即用DataOutPutStream.writeUTF写入的UTF8格式." + "读取标准的JavaUTF8格式.即用DataOutPutStream.writeUTF写入的UTF8格式."
				+ "读取标准的JavaUTF8格式.即用DataOutPutStream.writeUTF写入的UTF8格式." + "读取标准的JavaUTF8格式.即用DataOutPutStream.writeUTF写入的UTF8格式."
				+ "读取标准的JavaUTF8格式.即用DataOutPutStream.writeUTF写入的UTF8格式." + "读取标准的JavaUTF8格式.即用DataOutPutStream.writeUTF写入的UTF8格式."
				+ "读取标准的JavaUTF8格式.即用DataOutPutStream.writeUTF写入的UTF8格式." + "读取标准的JavaUTF8格式.即用DataOutPutStream.writeUTF写入的UTF8格式."
				+ "读取标准的JavaUTF8格式.即用DataOutPutStream.writeUTF写入的UTF8格式." + "读取标准的JavaUTF8格式.即用DataOutPutStream.writeUTF写入的UTF8格式."
				+ "读取标准的JavaUTF8格式.即用DataOutPutStream.writeUTF写入的UTF8格式." + "读取标准的JavaUTF8格式.即用DataOutPutStream.writeUTF写入的UTF8格式."
				+ "读取标准的JavaUTF8格式.即用DataOutPutStream.writeUTF写入的UTF8格式." + "读取标准的JavaUTF8格式.即用DataOutPutStream.writeUTF写入的UTF8格式."
				+ "读取标准的JavaUTF8格式.即用DataOutPutStream.writeUTF写入的UTF8格式." + "读取标准的JavaUTF8格式.即用DataOutPutStream.writeUTF写入的UTF8格式."
				+ "读取标准的JavaUTF8格式.即用DataOutPutStream.writeUTF写入的UTF8格式." + "读取标准的JavaUTF8格式.即用DataOutPutStream.writeUTF写入的UTF8格式."
				+ "*~            2!2-1我a66fdasfdsa").getBytes(), "UTF-8");

		bos.close();// 释放资源

		// Opening the output stream truncates srcTxt before writeUTF writes the fixed text.
		java.io.FileOutputStream fos = new FileOutputStream(srcTxt);
		DataOutputStream dos = new DataOutputStream(fos);
		dos.writeUTF(utfString);

		dos.close();
	}

	public void printData(String path, int start, int end, boolean toHex) throws IOException
	{
		// Covers start to end inclusive, e.g. start 10 and end 19 read 10 bytes.
		File file = new File(path);
		FileInputStream fis = new FileInputStream(file);
		BufferedInputStream in = new BufferedInputStream(fis);
		// 标记读取指针位置
		in.skip(start);
		// The mark covers the whole range, so the reset at the end returns to start.
		in.mark(end - start + 1);
		byte[] b = new byte[end - start + 1];
		in.read(b);
		if (toHex)
		{
			printHexString(b);
		} else
		{
			for (byte head : b)
			{
				System.out.println(head + " ");
			}
		}

		// Also decodes the same bytes as UTF-8 for a readable line.
		System.out.println("====> " + file.getName() + "  " + new String(b, 0, b.length, "UTF-8"));
		// 恢复读取指针
		in.reset();
	}

	/**
	 * @description: 判断 TXT 文本是否为乱码，若为乱码则返回为true
	 */
	public boolean isMessyCode(String str)
	{
		// Stops at the first replacement character; an empty string returns false.
		for (int i = 0; i < str.length(); i++)
		{
			// U+FFFD is the replacement character decoders emit for malformed bytes.
			if (str.charAt(i) == '\uFFFD')
			{
				// 存在乱码
				return true;
			}

		}
		return false;
	}
}
