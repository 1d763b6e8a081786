/*
 * Byte buffer on top of SerialBuffer that works in one of two modes. For reading, init wraps a
 * caller's array slice, and any transfer that would leave that slice fails. For writing,
 * initBlocks allocates one block, and transfer grows the array in whole blocks as data passes its
 * end. Only the first successful initialization of an instance takes effect; later calls change
 * nothing.
 */
package com.mivino.lang;

import com.mivino.util.Assert;

import java.io.IOException;

public class ByteArrayStream extends SerialBuffer {
	
	protected int blockSize = 0; 
	protected boolean initialized = false;

	public ByteArrayStream() {
		initialized = false;
	}

	public void initDefault() {
		initBlocks(2048, false);
	}
	
	public void initBlocks(int blockSize, /*one of: reading or writing*/ boolean load) {
		Assert.assertTrue(!load);
		Assert.assertTrue(blockSize > 0);
		if(!this.initialized) {
			this.blockSize = blockSize;
			this.reading = load;
			this.initialized = true;
			this.allocateBlocks(1);
		}
	}
	
	@Override
	public void init(byte[] data, int offset, int len, /*one of: reading or writing*/ boolean load) {
		Assert.assertTrue(load);
		if(!this.initialized && data!=null && len > 0) {
			this.initialized = true;
			this.buffer = data;
			this.offset = offset;
			this.position = 0;
			this.limit = len;
			this.reading = load;
			this.blockSize = 0;
		}
	}
	
	
	@Override
	protected void checkBounds(int lNewPos, int lSize) throws IOException
	{
		if( this.reading && (lNewPos<0 || lNewPos+lSize>this.limit) )
		{
			throw new IOException(this.reading?"ERROR_READ_BUF":"ERROR_WRITE_BUF");
		}
	}

	
	@Override
	protected void transfer(int lOffset, int lSize, byte[] b, int offset)
	{
		int lNewPos = this.position+lOffset;
		
		try {
			this.checkBounds(lNewPos, lSize);
		} catch (IOException ex) {
			throw new IndexOutOfBoundsException(ex.getMessage());
		}
	
		if(this.isWriting() && (lNewPos + lSize) > this.limit) {
			// The block count rounds past the end: blockSize 2048, lNewPos 2040 and lSize 16 give
			// 4104/2048 = 2 blocks, which is 4096 bytes.
			int count = (lSize + lNewPos + this.blockSize)/this.blockSize;
			this.allocateBlocks(count);
		}
	
		// Position advances even when b is null, so a null array just skips lSize bytes.
		this.position = lNewPos + lSize;
		if(b != null) {
			if(this.reading) {
				System.arraycopy(this.buffer, this.offset + lNewPos, b, offset, lSize);
			} else {
				if(this.buffer != null) {
					System.arraycopy(b, offset, this.buffer, this.offset + lNewPos, lSize);
				}
			}
		}
	}

	protected boolean allocateBlocks(int blockCount) {
		boolean allocated = false;
		
		// only a writing stream grows its own buffer
		if (!this.reading) {
			byte[] newBlock = new byte[this.blockSize*blockCount];
			
			if(this.buffer != null) {
				// Only the bytes before the current position are carried into the new array.
				System.arraycopy(this.buffer, this.offset, newBlock, 0, this.position);
			}
			this.offset = 0;
			this.limit = this.blockSize*blockCount;
			this.buffer = newBlock;
			allocated = true;
		}
		return allocated;
	}
}
