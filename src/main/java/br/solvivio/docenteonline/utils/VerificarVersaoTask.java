/*
 * Fetches version information off the main thread with a plain GET to a fixed URL and parses the
 * response as a JSON object. The result goes to the callback in onPostExecute. Any network or
 * parse failure reaches the callback as null.
 */
package br.solvivio.docenteonline.utils;

import android.os.AsyncTask;

import org.json.JSONObject;

public class VerificarVersaoTask extends AsyncTask<String /* Entrada*/, Void /* Progresso */, JSONObject /* Saida */> {
  
  /**Constantes*/
  private static final String URL_SERVICO_SYSGERAL_VERSAO = "https://servicos.instituicao.example/SysGeral/rs/app/versao/DOCENTE/A";
  
  /**Atributos*/
  public RespostaAssincronaRequisicaoHTTP respostaAssincronaRequisicaoHTTP = null;
  
  /**Interface*/
  public interface RespostaAssincronaRequisicaoHTTP { 
    void fimRequisicaoHTTP(JSONObject resultado);
  }
  
  /**Construtor*/
  public VerificarVersaoTask(RespostaAssincronaRequisicaoHTTP respostaAssincronaRequisicaoHTTP) {
    this.respostaAssincronaRequisicaoHTTP = respostaAssincronaRequisicaoHTTP;
  }
  
  @Override
  protected JSONObject doInBackground(String... params) {
    
    String informacoes = "";
    try {
      informacoes = HttpUtil.get(URL_SERVICO_SYSGERAL_VERSAO);
    }
    catch(Exception e) {
      e.printStackTrace();
      return null;
    }
    
    // A body that is not a JSON object is logged and leaves object null.
    JSONObject object = null;
    try {
      object = new JSONObject(informacoes);
    }
    catch(Exception e) {
      e.printStackTrace(); 
    }
    
    return object;
  }
  
  @Override
  protected void onPostExecute(JSONObject resultado) {
    // Runs on the UI thread and calls the callback even when resultado is null.
    respostaAssincronaRequisicaoHTTP.fimRequisicaoHTTP(resultado);
  }

}
