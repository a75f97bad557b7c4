package app.serialization.json;

import a3.h_2;

import a8.b0_2;

import b9.i_2;

import d3.j;

import g1.k0_2;

import i2.g_2;

import pa.k_2;
import pa.n_2;

public final class JsonCodec{
  public static final JsonCodec instance=new JsonCodec();
  public final k0_2 config=new k0_2();
  public final g_2 serializersModule=qa.a_2.a;
  public final o4.b_2 options=new o4.b_2(2);

  public JsonCodec(){
  }

  public final Object decodeFromString(ja.a_2 deserializer, String string){
    config.getClass();
    j lexer=new j(string);
    k_2 arraySourceJsonDecoder=new k_2(this, n_2.OBJ, lexer, deserializer.d());
    // After decoding, the whole input must have been consumed, so trailing characters are
    // rejected.
    Object result=arraySourceJsonDecoder.S(deserializer);
    // 10 marks the end of the input
    boolean lexerExpected=lexer.g()==10;
    if(!lexerExpected){
      j.m(lexer,"Expected EOF after parsing, but had "+string.charAt(lexer.p-1)+" instead", 0, 6);
      throw null;
    }
    return result;
  }

  public final String encodeToString(ja.a_2 serializer, Object value){
    h_2 stringBuffer=new h_2(6, (byte) 0);
    pa.b_2 charPool=pa.b_2.c;
    char[] pooled;
    // Reuse a pooled char array when one is available
    synchronized(charPool){
      i_2 arrays=charPool.a;
      boolean empty=arrays.isEmpty();
      pooled=null;
      char[] candidate=(char[]) (empty?null:arrays.removeLast());
      if(candidate!=null){
        // Keep the pool's running char total in step with the arrays taken out of it.
        charPool.b-=candidate.length;
        pooled=candidate;
      }
    }
    // Without a pooled array, start from a fresh 128-char buffer.
    stringBuffer.q=pooled==null?new char[128]:pooled;
    try{
      n_2 mode=n_2.OBJ;
      b8.d_2[] arrayOfNulls=new b8.d_2[n_2.v.h.length];
      config.getClass();
      b0_2 stringJsonWriter=new b0_2(stringBuffer);
      new b8.d_2(stringJsonWriter, this, mode, arrayOfNulls).w(serializer, value);
      return stringBuffer.toString();
    }finally{
      // Runs on both success and failure, so l() is always called on the buffer.
      stringBuffer.l();
    }
  }
}
