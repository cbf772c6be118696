package n5;

import b5.p_2;

public interface a_2
{
	/**
	 * Interface fields are implicitly public, static and final, so each identifier is built once,
	 * when the interface is initialized.
	 */
	public static final p_2 a = begin$a();

	// Builds the identifiers in order; only the last one is kept.
	static p_2 begin$a()
	{
		new p_2( "1.3.14.3.2.2" );
		new p_2( "1.3.14.3.2.3" );
		new p_2( "1.3.14.3.2.4" );
		new p_2( "1.3.14.3.2.6" );
		new p_2( "1.3.14.3.2.7" );
		new p_2( "1.3.14.3.2.8" );
		new p_2( "1.3.14.3.2.9" );
		new p_2( "1.3.14.3.2.17" );
		return new p_2( "1.3.14.3.2.26" );
	}

	p_2 b 	 = new p_2("1.3.14.3.2.27" );
	p_2 c 	 = new p_2("1.3.14.3.2.29");
	p_2 d  = new p_2( "1.3.14.7.2.1.1" );
}
