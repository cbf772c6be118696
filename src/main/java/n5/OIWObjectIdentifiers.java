package n5;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public interface OIWObjectIdentifiers
{
	/**
	 * Interface fields are implicitly public, static and final, so each identifier is built once,
	 * when the interface is initialized.
	 */
	public static final ASN1ObjectIdentifier idSHA1 = buildIdSHA1();

	// Builds the identifiers in order; only the last one is kept.
	static ASN1ObjectIdentifier buildIdSHA1()
	{
		new ASN1ObjectIdentifier( "1.3.14.3.2.2" );
		new ASN1ObjectIdentifier( "1.3.14.3.2.3" );
		new ASN1ObjectIdentifier( "1.3.14.3.2.4" );
		new ASN1ObjectIdentifier( "1.3.14.3.2.6" );
		new ASN1ObjectIdentifier( "1.3.14.3.2.7" );
		new ASN1ObjectIdentifier( "1.3.14.3.2.8" );
		new ASN1ObjectIdentifier( "1.3.14.3.2.9" );
		new ASN1ObjectIdentifier( "1.3.14.3.2.17" );
		return new ASN1ObjectIdentifier( "1.3.14.3.2.26" );
	}

	ASN1ObjectIdentifier dsaWithSHA1 	 = new ASN1ObjectIdentifier("1.3.14.3.2.27" );
	ASN1ObjectIdentifier sha1WithRSA 	 = new ASN1ObjectIdentifier("1.3.14.3.2.29");
	ASN1ObjectIdentifier elGamalAlgorithm  = new ASN1ObjectIdentifier( "1.3.14.7.2.1.1" );
}
