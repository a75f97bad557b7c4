/*
 * Converts between JSON text and objects with kotlinx.serialization's streaming decoder and
 * encoder, both built on Json.Default. Decoding reads the whole string through one lexer, then
 * requires that only end of input follows the parsed value. Encoding writes into an h_2 buffer
 * whose char array is taken from the shared pa.b_2.c pool when one is free. Once the text is
 * produced, or encoding has failed, the finally block calls l() on that buffer.
 */
package app.serialization.json;

import a3.h_2;

import kotlinx.serialization.json.internal.Composer;

import kotlin.collections.ArrayDeque;

import kotlinx.serialization.json.internal.StringJsonLexer;

import kotlinx.serialization.json.JsonConfiguration;

import kotlinx.serialization.modules.SerializersModule;

import kotlinx.serialization.json.internal.StreamingJsonDecoder;
import kotlinx.serialization.json.internal.WriteMode;

import kotlinx.serialization.DeserializationStrategy;
import kotlinx.serialization.SerializationStrategy;
import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonEncoder;
import kotlinx.serialization.json.internal.DescriptorSchemaCache;
import kotlinx.serialization.json.internal.StreamingJsonEncoder;
import kotlinx.serialization.modules.SerializersModuleKt;

public final class JsonCodec{
  public static final JsonCodec instance=new JsonCodec();
  public final JsonConfiguration config=Json.Default.getConfiguration();
  public final SerializersModule serializersModule=SerializersModuleKt.getEmptySerializersModule();
  public final DescriptorSchemaCache options=new DescriptorSchemaCache();

  public JsonCodec(){
  }

  public final Object decodeFromString(DeserializationStrategy deserializer, String string){
    config.getClass();
    StringJsonLexer lexer=new StringJsonLexer(string);
    // The descriptor comes from the deserializer, so the decoder starts out knowing the shape it
    // must read.
    StreamingJsonDecoder decoder=new StreamingJsonDecoder(Json.Default, WriteMode.OBJ, lexer, deserializer.getDescriptor(), null);
    Object result=decoder.decodeSerializableValue(deserializer);
    // 10 marks the end of the input
    boolean atEnd=lexer.consumeNextToken()==10;
    // Leftover input after the value, such as the ']' in "{}]", fails the parse. The message
    // quotes the character just before the lexer's current position.
    if(!atEnd){
      lexer.fail("Expected EOF after parsing, but had "+string.charAt(lexer.currentPosition-1)+" instead", lexer.currentPosition, "");
      throw null;
    }
    return result;
  }

  public final String encodeToString(SerializationStrategy serializer, Object value){
    h_2 stringBuffer=new h_2(6, (byte) 0);
    pa.b_2 charPool=pa.b_2.c;
    char[] pooled;
    // Reuse a pooled char array when one is available
    synchronized(charPool){
      ArrayDeque arrays=charPool.a;
      boolean empty=arrays.isEmpty();
      pooled=null;
      // removeLast takes the array added most recently. An empty deque gives null, and a fresh
      // 128-char array is used below instead.
      char[] candidate=(char[]) (empty?null:arrays.removeLast());
      if(candidate!=null){
        charPool.b-=candidate.length;
        pooled=candidate;
      }
    }
    stringBuffer.q=pooled==null?new char[128]:pooled;
    try{
      WriteMode mode=WriteMode.OBJ;
      // An array with one slot per WriteMode value is handed to the encoder.
      JsonEncoder[] modeReuseCache=new JsonEncoder[WriteMode.values().length];
      config.getClass();
      Composer composer=new Composer(stringBuffer);
      new StreamingJsonEncoder(composer, Json.Default, mode, modeReuseCache).encodeSerializableValue(serializer, value);
      return stringBuffer.toString();
    }finally{
      stringBuffer.l();
    }
  }
}
