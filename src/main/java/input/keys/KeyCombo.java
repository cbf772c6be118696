package input.keys;

public final class KeyCombo
{
	public final int low;
        public final int high;
	/**
	 * Keys are stored sorted, so (a, b) and (b, a) are the same combo and map key.
	 */
	public KeyCombo( int k1, int k2 )
	{
		this.low = java.lang.Math.min( k1, k2 );
		this.high = java.lang.Math.max( k1, k2 );
	}

	public boolean equals( Object other )
	{
		if ( this == other )
		{
			return true;
		}
		else if ( !(other instanceof KeyCombo) )
		{
			return false;
		}
		else
		{
			KeyCombo other2 = (KeyCombo)other;	
			if ( this.low != other2.low )
			{
				return false;
			}
			else
			{
				return this.high == other2.high;
			}
		}
	}

	public int hashCode()
	{
		// Keys 30 and 48 give 30 * 31 + 48 = 978. Overflow only changes the hash, not equality.
		return ( this.low * 31 ) + this.high;
	}
}
